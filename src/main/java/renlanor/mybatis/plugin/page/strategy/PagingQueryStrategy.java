/*
 * Contract for the paging strategies chosen by the interceptor, which calls the three setters
 * before queryPage and treats a null result as not paged; getCount and getCountString support the
 * total-row query.
 */
package renlanor.mybatis.plugin.page.strategy;

import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.plugin.Invocation;

import renlanor.mybatis.data.Pageable;
import renlanor.mybatis.dialect.Dialect;

public interface PagingQueryStrategy {
	public Object queryPage(Invocation invocation) throws Exception;
	public int getCount(String query, MappedStatement ms, Object parameter, BoundSql boundSql, Dialect dialect)  throws Exception;
	
	public void setDialect(Dialect dialect);
	public void setPageable(Pageable pageable);
	public void setPageableKey(String key);
	
	public String getCountString(String sql) throws Exception;
}
