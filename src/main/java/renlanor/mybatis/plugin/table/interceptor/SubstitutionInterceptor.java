/*
 * Intercepts MyBatis executor query and update calls, rewrites the statement's SQL through a chain
 * of strategies, and then lets the call continue with a cloned statement that carries the new SQL.
 * intercept reads the statement and the parameter, and for the six-argument query it also reads
 * the caller's BoundSql. It runs proceed unless the statement id is excluded, then swaps the
 * rewritten pieces into the invocation's argument array before proceeding. setProperties records
 * the exclude list and hands the same Properties to each strategy, so one configuration block
 * drives all of them.
 */
package renlanor.mybatis.plugin.table.interceptor;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.apache.ibatis.cache.CacheKey;
import org.apache.ibatis.executor.Executor;
import org.apache.ibatis.executor.keygen.KeyGenerator;
import org.apache.ibatis.executor.keygen.SelectKeyGenerator;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Plugin;
import org.apache.ibatis.plugin.Signature;
import org.apache.ibatis.session.ResultHandler;
import org.apache.ibatis.session.RowBounds;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renlanor.mybatis.plugin.table.strategy.ModifyStrategy;
import renlanor.mybatis.plugin.table.strategy.SubstitutionModifyStrategy;
import renlanor.mybatis.plugin.table.strategy.TableNameModifyStrategy;
import renlanor.mybatis.plugin.util.CloneMappedStatement;
import renlanor.mybatis.plugin.util.MybatisUtil;

/**
 * Mybatis에서 들어온 질의를 인터셉터하여 등록된 변환 전략에 따라 테이블명을 변환하는 작업을 한다.
 * 
 */
@Intercepts({
	@Signature(type = Executor.class, method = "query", args = { MappedStatement.class, Object.class,
			RowBounds.class, ResultHandler.class }),
	@Signature(type = Executor.class, method = "query", args = { MappedStatement.class, Object.class,
			RowBounds.class, ResultHandler.class, CacheKey.class, BoundSql.class }),
	@Signature(type = Executor.class, method = "update", args = { MappedStatement.class, Object.class }) })
public class SubstitutionInterceptor extends CloneMappedStatement implements Interceptor {
	private static final Logger LOG = LoggerFactory.getLogger(SubstitutionInterceptor.class);
	private String includes = null;
	// Comma-separated full statement ids whose SQL is not rewritten, set from the "exclude"
	// property.
	private String excludes = null;

	// Strategies run in this order and each receives the previous one's output, so table-name
	// rewriting happens before marker substitution.
	private List modifyStrategy = Arrays.asList(new ModifyStrategy[] { new TableNameModifyStrategy(),
			new SubstitutionModifyStrategy() });

	@Override
	public Object intercept(Invocation invocation) throws Throwable {
		Executor executor = (Executor) invocation.getTarget();
		Object[] queryArgs = invocation.getArgs();
		Object parameter = queryArgs[MybatisUtil.PARAMETER_INDEX];
		MappedStatement ms = (MappedStatement) queryArgs[MybatisUtil.MAPPED_STATEMENT_INDEX];
		KeyGenerator keyGenerator = ms.getKeyGenerator();
		// Lets a SelectKeyGenerator run its before-step on the parameter here, with no Statement
		// passed, before the statement is replaced.
		if (keyGenerator instanceof SelectKeyGenerator) {
			keyGenerator.processBefore(executor, ms, null, parameter);
		}
		// 인자가 여섯 개인 query는 호출자가 넘긴 BoundSql로 실행되므로 그 SQL을 바꾼다.
		BoundSql boundSql = queryArgs.length == 6 ? (BoundSql) queryArgs[5] : ms.getBoundSql(parameter);
		// The SQL is trimmed even for excluded statements, so those also run with the trimmed
		// text.
		String sql = boundSql.getSql().trim();

		// validate is false only when the exclude list names this exact id; otherwise every
		// strategy sees the SQL.
		if (validate(ms.getId()))
			sql = proceed(sql, queryArgs);

		// Wraps a copy of the BoundSql carrying the new text in a fixed SqlSource and clones the
		// statement around it; the clone replaces the original argument so the executor runs the
		// new SQL.
		MappedStatement modifiedMs = copyFromMappedStatement(ms, new BoundSqlSqlSource(copyFromBoundSql(ms, boundSql, sql)));
		queryArgs[MybatisUtil.MAPPED_STATEMENT_INDEX] = modifiedMs;
		// The six-argument query already carries a BoundSql and CacheKey built from the old SQL;
		// both are rebuilt from the clone so the executed SQL and its cache entry match the
		// rewritten text.
		if (queryArgs.length == 6) {
			BoundSql modifiedBoundSql = modifiedMs.getBoundSql(parameter);
			queryArgs[5] = modifiedBoundSql;
			queryArgs[4] = executor.createCacheKey(modifiedMs, parameter, (RowBounds) queryArgs[MybatisUtil.ROWBOUNDS_INDEX],
					modifiedBoundSql);
		}

		return invocation.proceed();
	}

	// Feeds the SQL through each strategy in list order and returns the last output; args is
	// passed along so a strategy can read the statement, as the namespace check in the table-name
	// strategy does.
	protected String proceed(String sqlText, Object[] args) {
		for (Iterator iter = modifyStrategy.iterator(); iter.hasNext();) {
			ModifyStrategy modifyTable = (ModifyStrategy) iter.next();
			sqlText = modifyTable.proceed(sqlText, args);
		}
		return sqlText;
	}

	@Override
	public void setProperties(Properties properties) {

		// Only the "exclude" key is read here; every key, including "exclude", is still passed on
		// to the strategies below.
		for (Iterator iter = properties.keySet().iterator(); iter.hasNext();) {
			final String propKey = (String) iter.next();
			if (propKey.equals("exclude")) {
				setExclude(properties.getProperty("exclude"));
			}
		}

		LOG.info("'SubstitutionInterceptor' is activated. [mybatis.xml]");
		for (Iterator iter = modifyStrategy.iterator(); iter.hasNext();) {
			ModifyStrategy modifyTable = (ModifyStrategy) iter.next();
			modifyTable.setProperties(properties);
		}
	}

	@Override
	public Object plugin(Object target) {
		return Plugin.wrap(target, this);
	}

	// Example: exclude "a.Mapper.select, a.Mapper.insert" becomes [a.Mapper.select,
	// a.Mapper.insert]; id a.Mapper.select gives false and the SQL is left unrewritten, while any
	// other id gives true. A null exclude gives true for all ids.
	private boolean validate(String sqlId) {

		List list = getExcludeByList();
		if (list == null)
			return true;

		if (!list.contains(sqlId))
			return true;

		return false;
	}

	public String getExcludes() {
		return this.excludes;
	}

	public String[] getExcludesByArray() {
		String exclude = this.getExcludes();
		if (null == exclude)
			return null;

		// Removes all whitespace, not just the whitespace around commas, before splitting; an
		// empty string yields a single empty entry.
		return exclude.replaceAll("\\s+", "").split(",");
	}

	public List getExcludeByList() {
		String[] exclude = this.getExcludesByArray();
		if (null == exclude)
			return null;

		return Arrays.asList(exclude);
	}

	public void setExclude(String prefixExclude) {
		this.excludes = prefixExclude;
	}
}
