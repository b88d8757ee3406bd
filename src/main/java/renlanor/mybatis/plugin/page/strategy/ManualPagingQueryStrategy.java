/*
 * Runs a paged query in two passes for mapper SQL that carries its own count and paging variants.
 * It writes the string flags totalQuery and pagingQuery into the nested parameter map found under
 * pageableKey, builds the SQL in count mode, gets the total from the statement cache or from
 * getCount, then flips the flags and runs the real query. The rows and the total are wrapped in a
 * PageImpl. The interceptor must set the dialect, pageable and key before queryPage is called.
 */
package renlanor.mybatis.plugin.page.strategy;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.binding.MapperMethod;
import org.apache.ibatis.cache.Cache;
import org.apache.ibatis.cache.CacheKey;
import org.apache.ibatis.executor.Executor;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.session.RowBounds;

import renlanor.mybatis.data.Pageable;
import renlanor.mybatis.data.impl.PageImpl;
import renlanor.mybatis.plugin.util.MybatisUtil;

public class ManualPagingQueryStrategy extends AbstractPagingQueryStrategy {

	@Override
	@SuppressWarnings("all")
	public Object queryPage(Invocation invocation) throws Exception {
		Executor executor = (Executor) invocation.getTarget();		        
	    Object queryArgs[] = invocation.getArgs();

	    Object parameter = queryArgs[MybatisUtil.PARAMETER_INDEX];        
	    MappedStatement ms = (MappedStatement) queryArgs[MybatisUtil.MAPPED_STATEMENT_INDEX];
	    RowBounds rowBounds = (RowBounds) queryArgs[MybatisUtil.ROWBOUNDS_INDEX];		        
	    
	    Pageable pageable = getPageable();
	    
		if ( pageable != null ) {
			// Flags are set before getBoundSql so that dynamic SQL testing them renders the count
			// variant.
			transformParameter(parameter, "false", "true");
			
			 BoundSql boundSql = ms.getBoundSql(parameter);
			 
        	// 쿼리문자열을 추출하여 count용 쿼리 쿼리를 얻을수 있도록.
			String sql = querySql(boundSql);

			// page stays null when the dialect reports no paging support, so the interceptor falls
			// through to its sort and plain query steps.
			List page = null;
			
			// 방언이 페이징을 지원하는 경우에만 전체 건수를 조회하여 페이지를 만든다.
	        if ( dialect.isPageable() ) {
	        	Integer count = null;
	        	
	 			// Cache 객체 획득
		        Cache cache = ms.getCache();
		        
		        // With a second-level cache in use, the total is stored under a key built from the
		        // BoundSql copy carrying the SQL from querySql, so a repeated call with the same
		        // parameters skips the count query.
		        if ( cache != null && ms.isUseCache()) {
		            CacheKey cacheKey = executor.createCacheKey(ms, parameter, rowBounds, copyFromBoundSql(ms, boundSql, sql));
		            count = (Integer) cache.getObject(cacheKey);
		            
		            if ( count == null ) {
		                count = getCount(sql, ms, parameter, boundSql, dialect);
		                cache.putObject(cacheKey, count);
		            }
		            
		        } else {
		        	count = getCount(sql, ms, parameter, boundSql, dialect);
		        }
	        
				// Flipping the flags before proceed() makes the same parameter map render the
				// paging variant of the SQL.
				transformParameter(parameter, "true", "false");
		         
		        List<Object> content = (List<Object>) invocation.proceed();
		        
		        // page 구현체 생성            
		        page = new PageImpl(content, pageable, count.intValue());
	         }
	        
			// The list returned by proceed becomes the page's content and count its total size.
			return page;
		} 

		return null;
	}
	
	/**
	 * Mutates the first map value containing pageableKey and returns the same ParamMap; the values
	 * are the strings "true" and "false", not Booleans. The parameter must be a ParamMap or the
	 * cast fails.
	 */
	private Object transformParameter(Object parameter, String paging, String total) {
		MapperMethod.ParamMap totalParam = (MapperMethod.ParamMap) parameter;
		Iterator<Object> iter = totalParam.keySet().iterator();
		String key = null;
		String pageableKey = getPageableKey();
		
		while ( iter.hasNext() ){
			key = (String) iter.next();
			Object param = totalParam.get(key);
			
			if ( param instanceof Map ) {
				
				if ( pageableKey != null && ((Map)param).containsKey(pageableKey)) {
					((Map)param).put("pagingQuery", paging);
					((Map)param).put("totalQuery", total);
					
					break;
				}
				
			}
		}
		
		return totalParam;
	}
}
