/*
 * Rewrites table names for statements whose namespace is listed, by handing the SQL and the
 * configured prefix to a TableNameResolver and caching the result. proceed takes the namespace as
 * the text before the first dot of the statement id and skips statements outside includeIds. For
 * listed statements it either returns a cached rewrite or computes one and stores it, keyed by the
 * original SQL text. setProperties sets the prefix, cache flag, disable flag and excluded
 * namespaces, then copies the prefix into the resolver.
 */
package renlanor.mybatis.plugin.table.strategy;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.ibatis.mapping.MappedStatement;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renlanor.mybatis.plugin.table.strategy.resolver.PrefixTableNameResolver;
import renlanor.mybatis.plugin.table.strategy.resolver.TableNameResolver;
import renlanor.mybatis.plugin.util.MybatisUtil;

/**
 * SQL 질의문 내의 테이블명에 prefix를 붙이기 위한 변환작업 strategy 클래스
 * 
 */
public class TableNameModifyStrategy implements ModifyStrategy {

	private static final Logger LOG = LoggerFactory.getLogger(TableNameModifyStrategy.class);

	public TableNameResolver tablenameResolver = new PrefixTableNameResolver();

	private String additionalTableName = null;
	/**
	 * Starts as the same list object as MybatisUtil.RENLANOR_MODULE_NAMESPACE, so excluded
	 * namespaces are removed from that object itself.
	 */
	private List includeIds = MybatisUtil.RENLANOR_MODULE_NAMESPACE;
	/**
	 * Lookups use the cache only when this is exactly "true"; rewrites are still stored in
	 * cachedMap either way.
	 */
	private String cache = "true";
	private boolean disable = false;
	private String excludeNamespaces = null;

	/**
	 * Keyed by the original SQL text alone; entries stay for the life of this strategy, and the
	 * concurrent map allows interceptions to run in parallel.
	 */
	private ConcurrentHashMap<String, String> cachedMap = new ConcurrentHashMap<String, String>();

	@Override
	public String proceed(String sqlText, Object[] args) {
		if (isDisable()) {
			return sqlText;
		}

		MappedStatement ms = (MappedStatement) args[MybatisUtil.MAPPED_STATEMENT_INDEX];
		String modifiedSqlText = sqlText;
		// Example: id "board.selectList" gives namespace "board"; an id without a dot is used
		// whole.
		String namespace = ms.getId().split("\\.")[0];

		if (isCandidate(namespace)) {
			// Elapsed milliseconds divided by 1000.0 are logged as seconds, so 250 ms is logged as
			// 0.25.
			long start = System.currentTimeMillis();
			if (cache.equals("true") && cachedMap.containsKey(sqlText)) {
				modifiedSqlText = cachedMap.get(sqlText);
				if (LOG.isDebugEnabled())
					LOG.debug("실행 시간[Cached] : " + (System.currentTimeMillis() - start) / 1000.0 + "초");

			} else {
				modifiedSqlText = proceedByTableNameParser(sqlText);
				if (LOG.isDebugEnabled())
					LOG.debug("실행 시간 : " + (System.currentTimeMillis() - start) / 1000.0 + "초");

				cachedMap.put(sqlText, modifiedSqlText);
			}
		}

		return modifiedSqlText;
	}

	/**
	 * The prefix is passed explicitly on each call, in addition to being synced into the resolver
	 * by setProperties.
	 */
	private String proceedByTableNameParser(String sqlText) {
		return extractTableNamePrefix(sqlText, getAdditionalTableName());
	}

	/**
	 * sql 쿼리문내의 테이블명에 prefix를 붙인 새로운 sql 쿼리문을 테이블명 resolver를 통해 만들어준다.
	 * 
	 * @param sqlText sql질의 쿼리문(원본)
	 * @param prefix 기존 sql 질의 쿼리문 내의 테이블명 앞에 붙일 문자열(prefix)
	 * @return String prefix가 붙은 테이블명이 포함된 sql 쿼리문(결과)
	 */
	public String extractTableNamePrefix(String sqlText, String prefix) {
		return tablenameResolver.extractTableNamePrefixQuery(sqlText, prefix);
	}

	@Override
	public void setProperties(Properties properties) {
		for (Iterator iter = properties.keySet().iterator(); iter.hasNext();) {
			final String propKey = (String) iter.next();
			if (propKey.equals("prefix")) {
				setAdditionalTableName(properties.getProperty("prefix"));
			} else if (propKey.equals("cache")) {
				setCache(properties.getProperty("cache"));
			} else if (propKey.equals("disableAuto")) {
				setDisable(Boolean.parseBoolean(properties.getProperty("disableAuto")));
			} else if (propKey.equals("excludeNamespacesAuto")) {
				setExcludeNamespaces(properties.getProperty("excludeNamespacesAuto"));
				// Removal runs as soon as the key is seen. Example: "a, b" loses its whitespace
				// and removes "a" and "b" from includeIds; names not in the list are ignored by
				// List.remove.
				removeNamespace(getExcludeNamespaceByList());
			}
		}

		// Runs after the loop so the resolver gets the final prefix whatever order the keys are
		// iterated in; a null resolver is skipped.
		syncPropertiesToResolver();
		LOG.info("additionalTableName is '" + this.getAdditionalTableName() + "'");
	}

	private void syncPropertiesToResolver() {
		if (tablenameResolver != null) {
			tablenameResolver.setAdditionalTableName(getAdditionalTableName());
		}
	}

	private void removeNamespace(List namespaces) {
		for (Iterator iter = namespaces.iterator(); iter.hasNext();) {
			String namespace = (String) iter.next();
			includeIds.remove(namespace);
		}
	}

	/**
	 * Uses an exact, case-sensitive match against includeIds through List.contains.
	 */
	protected boolean isCandidate(String namespace) {
		return includeIds.contains(namespace);
	}

	/**
	 * 문자열 내의 모든 역슬래쉬('\')를 삭제
	 * 
	 * @param value
	 * @return String
	 */
	private String trimBackslash(String value) {
		return value.replaceAll("\\\\", "");
	}

	public String getAdditionalTableName() {
		return additionalTableName;
	}

	public void setAdditionalTableName(String additionalTableName) {
		this.additionalTableName = additionalTableName;
	}

	public String getCache() {
		return cache;
	}

	public void setCache(String cache) {
		this.cache = cache;
	}

	public TableNameResolver getTablenameResolver() {
		return tablenameResolver;
	}

	public void setTablenameResolver(TableNameResolver tablenameResolver) {
		this.tablenameResolver = tablenameResolver;
	}

	public List getIncludeIds() {
		return includeIds;
	}

	public void setIncludeIds(List includeIds) {
		this.includeIds = includeIds;
	}

	public void setDisable(boolean disable) {
		this.disable = disable;
	}

	public boolean isDisable() {
		return disable;
	}

	public String getExcludeNamespaces() {
		return excludeNamespaces;
	}

	public String[] getExcludeNamespacesByArray() {
		String exclude = this.getExcludeNamespaces();
		if (null == exclude)
			return null;

		return exclude.replaceAll("\\s+", "").split(",");
	}

	public List getExcludeNamespaceByList() {
		String[] exclude = this.getExcludeNamespacesByArray();
		if (null == exclude)
			return null;

		return Arrays.asList(exclude);
	}

	public void setExcludeNamespaces(String excludeNamespaces) {
		this.excludeNamespaces = excludeNamespaces;
	}
}
