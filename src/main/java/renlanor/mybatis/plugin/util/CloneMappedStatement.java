/*
 * Makes copies that let an interceptor run rewritten SQL under an existing statement.
 * copyFromBoundSql builds a BoundSql with the new SQL, keeping the parameter mappings, the
 * parameter object and the additional parameters. BoundSqlSqlSource wraps that BoundSql as a
 * SqlSource. copyFromMappedStatement builds a statement around the source, with the original id,
 * configuration, command type and the settings copied below.
 */
package renlanor.mybatis.plugin.util;

import java.util.Map;

import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.SqlSource;

/**
 * 인터셉터가 변환한 SQL로 질의할 수 있도록 MappedStatement와 BoundSql을 복제한다.
 */
public class CloneMappedStatement {

	/**
	 * 주어진 SqlSource를 사용하는 MappedStatement 복제본을 만든다.
	 */
	public MappedStatement copyFromMappedStatement(MappedStatement ms, SqlSource newSqlSource) {
		MappedStatement.Builder builder = new MappedStatement.Builder(ms.getConfiguration(), ms.getId(), newSqlSource,
				ms.getSqlCommandType());

		builder.resource(ms.getResource());
		builder.fetchSize(ms.getFetchSize());
		builder.statementType(ms.getStatementType());
		builder.keyGenerator(ms.getKeyGenerator());
		// The builder takes key properties, key columns and result sets as one comma-joined
		// string, while the statement exposes them as arrays. join converts them back, and null
		// stays null.
		builder.keyProperty(join(ms.getKeyProperties()));
		builder.keyColumn(join(ms.getKeyColumns()));
		builder.timeout(ms.getTimeout());
		builder.parameterMap(ms.getParameterMap());
		builder.resultMaps(ms.getResultMaps());
		builder.resultSetType(ms.getResultSetType());
		builder.resultSets(join(ms.getResultSets()));
		builder.cache(ms.getCache());
		builder.flushCacheRequired(ms.isFlushCacheRequired());
		builder.useCache(ms.isUseCache());
		builder.resultOrdered(ms.isResultOrdered());
		builder.databaseId(ms.getDatabaseId());
		builder.lang(ms.getLang());

		return builder.build();
	}

	/**
	 * 파라미터 매핑과 추가 파라미터(foreach 항목 등)는 그대로 두고 SQL만 바꾼 BoundSql을 만든다.
	 */
	public BoundSql copyFromBoundSql(MappedStatement ms, BoundSql boundSql, String sql) {
		BoundSql newBoundSql = new BoundSql(ms.getConfiguration(), sql, boundSql.getParameterMappings(),
				boundSql.getParameterObject());

		// The constructor takes only the mappings and the parameter object. Additional parameters
		// are copied one by one so that bindings resolved from them still find their values.
		for (Map.Entry<String, Object> entry : boundSql.getAdditionalParameters().entrySet()) {
			newBoundSql.setAdditionalParameter(entry.getKey(), entry.getValue());
		}
		return newBoundSql;
	}

	private static String join(String[] values) {
		return values == null ? null : String.join(",", values);
	}

	/**
	 * 이미 만들어진 BoundSql 하나를 그대로 넘겨주는 SqlSource
	 */
	public static class BoundSqlSqlSource implements SqlSource {
		private final BoundSql boundSql;

		public BoundSqlSqlSource(BoundSql boundSql) {
			this.boundSql = boundSql;
		}

		/**
		 * The parameter object is ignored. Every call returns the same already-rewritten BoundSql.
		 */
		public BoundSql getBoundSql(Object parameterObject) {
			return boundSql;
		}
	}
}
