/*
 * Adds paging and sorting to MyBatis by intercepting Executor.query(MappedStatement, Object,
 * RowBounds, ResultHandler). intercept first asks queryStrategyProvider for a paging strategy. One
 * is returned only when findPageableParameter finds a Pageable in a ParamMap parameter, either as
 * a value or rebuilt from a nested map stored under pageableKey; the strategy then runs the query.
 * If that yields nothing, querySort looks for a Sort value and reruns the query with SQL rewritten
 * by the dialect; otherwise the call proceeds unchanged. setProperties must have run first,
 * because both paths read the dialect it builds.
 */
package renlanor.mybatis.plugin.page.interceptor;

import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.ibatis.binding.MapperMethod;
import org.apache.ibatis.executor.Executor;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Plugin;
import org.apache.ibatis.plugin.Signature;
import org.apache.ibatis.session.ResultHandler;
import org.apache.ibatis.session.RowBounds;

import renlanor.mybatis.data.PageRequest;
import renlanor.mybatis.data.Pageable;
import renlanor.mybatis.data.Sort;
import renlanor.mybatis.dialect.Dialect;
import renlanor.mybatis.plugin.page.strategy.AutoPagingQueryStrategy;
import renlanor.mybatis.plugin.page.strategy.ManualPagingQueryStrategy;
import renlanor.mybatis.plugin.page.strategy.PagingQueryStrategy;
import renlanor.mybatis.plugin.util.CloneMappedStatement;
import renlanor.mybatis.plugin.util.MybatisUtil;

@Intercepts({
	@Signature(
		type = Executor.class, 
		method = "query", 
		args = {MappedStatement.class, Object.class, RowBounds.class, ResultHandler.class}
	)
})
public class PageInterceptor extends CloneMappedStatement implements Interceptor {
	// Both strategies are created once per interceptor and reused by every query; index 0 is the
	// manual strategy and index 1 the automatic one, and queryStrategyProvider overwrites their
	// dialect, pageable and key on each call.
	PagingQueryStrategy pagingQueryStrategy[] = {
			new ManualPagingQueryStrategy(),
			new AutoPagingQueryStrategy()
	};

	Dialect dialect;
	
	// Key of the nested map entry that holds page settings under the names page, size, start, end
	// and manualQuery; while it is null, only a Pageable passed directly as a mapper argument is
	// found.
	String pageableKey;
	
	// The value "manual" forces the manual strategy for every request; any other value, null
	// included, lets each Pageable's manualQuery flag choose.
	String pageableQuery;
	
	public Dialect getDialect() {
		return dialect;
	}

	public void setDialect(Dialect dialect) {
		this.dialect = dialect;
	}

	public String getPageableKey() {
		return pageableKey;
	}

	public void setPageableKey(String pageableKey) {
		this.pageableKey = pageableKey;
	}
	
	public String getPageableQuery() {
		return pageableQuery;
	}

	public void setPageableQuery(String pageableQuery) {
		this.pageableQuery = pageableQuery;
	}

	// Returns null when no Pageable is found, so intercept moves on to sorting; a strategy may
	// also return null itself, with the same effect.
	private Object queryPage(Invocation invocation) throws Exception {
		PagingQueryStrategy pagingQueryStrategy = queryStrategyProvider(getParameter(invocation));
		
		if ( pagingQueryStrategy != null )
			return pagingQueryStrategy.queryPage(invocation);
		
		return null;
	}
	
	@SuppressWarnings("all")
	private List<Object> querySort(Invocation invocation) throws InvocationTargetException, IllegalAccessException {
		Object parameter = getParameter(invocation);
		
		// Only ParamMap parameters are scanned, and the first Sort value met wins.
		if ( parameter instanceof MapperMethod.ParamMap ) {
			for ( Object parmObject : ((Map) parameter).values() ) {
				if ( parmObject instanceof Sort ) {
					Object queryArgs[] = invocation.getArgs();
					MappedStatement ms = (MappedStatement) queryArgs[MybatisUtil.MAPPED_STATEMENT_INDEX];
					BoundSql boundSql = ms.getBoundSql(parameter);
					String sql = dialect.getSortString(boundSql.getSql(), (Sort) parmObject);
					
					// getArgs returns the invocation's own argument array, so swapping in a copied
					// statement whose SQL source yields the sorted BoundSql makes proceed() run
					// the rewritten SQL.
					queryArgs[MybatisUtil.MAPPED_STATEMENT_INDEX] = copyFromMappedStatement(ms, new BoundSqlSqlSource(copyFromBoundSql(ms, boundSql, sql)));
					
					return (List<Object>) invocation.proceed();
				}
			}
		}
		
		// Null tells intercept that no Sort was present.
		return null;
	}
	
	@Override
	public Object intercept(Invocation invocation) throws Throwable {		
        // Paging is tried before sorting, so a non-null page result ends the call before any Sort
        // argument is looked at.
        Object pageResult = queryPage(invocation);
        if ( pageResult != null )					
        	return pageResult;
        
        List<Object> sortResult = querySort(invocation);
        if ( sortResult != null )
        	return sortResult;
		
        // Neither a page nor a sort applied, so the query runs as mapped.
        return invocation.proceed();
	}

	@Override
	public Object plugin(Object target) {
		return Plugin.wrap(target, this);
	}

	@Override	
	public void setProperties(Properties properties) {		
		// dialectClass must name a Dialect with an accessible no-argument constructor; a load or
		// instantiation failure is rethrown as IllegalArgumentException naming the class.
		String dialectClass = properties.getProperty("dialectClass");
		String pageableKey = properties.getProperty("pageableKey");
		String pageableQuery = properties.getProperty("pageableQuery");
		
		try {
			setDialect((Dialect) Class.forName(dialectClass).newInstance());
		} catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
			throw new IllegalArgumentException("dialectClass: " + dialectClass, e);
		} 
		
		// Missing properties leave these fields null.
		setPageableKey(pageableKey);
		
		setPageableQuery(pageableQuery);
	}
	
	@SuppressWarnings("all")
	private Object getParameter(Invocation invocation) {
		// The mapper's parameter object, which is a ParamMap when the mapper method's arguments
		// were wrapped into one.
		return invocation.getArgs()[MybatisUtil.PARAMETER_INDEX];
	}
	
	@SuppressWarnings("all")
	private PagingQueryStrategy queryStrategyProvider(Object parameter) {
		PagingQueryStrategy _pagingQueryStrategy = null;
		
		Pageable pageable = findPageableParameter(parameter);
		
		if ( pageable != null ) {
			
			// Example: with pageableQuery "auto" and a Pageable whose manualQuery is true, the
			// else branch still selects pagingQueryStrategy[0].
			if ( "manual".equals(pageableQuery) ) {
				_pagingQueryStrategy = pagingQueryStrategy[0];
				
			} else {
				
				if ( pageable.getManualQuery() ) {
					_pagingQueryStrategy = pagingQueryStrategy[0];
					
				} else {
					_pagingQueryStrategy = pagingQueryStrategy[1];
					
				}
				
			}
			
			// The chosen shared instance is reconfigured here on every call, so it reflects the
			// current request's Pageable.
			_pagingQueryStrategy.setDialect(getDialect());
			_pagingQueryStrategy.setPageable(pageable);
			_pagingQueryStrategy.setPageableKey(getPageableKey());
			
			return _pagingQueryStrategy;
		}
		
		return null;
	}
	
	@SuppressWarnings("all")
	public Pageable findPageableParameter(Object parameter) {
		Pageable pageable = null;
		Object parmObject = null;
		String key = null;
		String pageableKey = null;
		Map paramMap = null;
		
		// A null parameter or one that is not a ParamMap yields null.
		if ( parameter != null ) {
			
			if ( parameter instanceof MapperMethod.ParamMap ){
				paramMap = (Map) parameter;
				
			} else {
				return pageable;	// Pageable is null
				
			}
			
			Iterator<Object> iter = paramMap.keySet().iterator();
			pageableKey = getPageableKey();
			
			// Stops at the first value that is a Pageable, or at the first map value that contains
			// pageableKey.
			while ( iter.hasNext() ){
				key = (String) iter.next();
				parmObject = paramMap.get(key);					

				if ( parmObject instanceof Pageable ) {
					pageable = (Pageable) parmObject;
					
					break;
				} else if ( parmObject instanceof Map ) {
					if ( pageableKey != null && ((Map)parmObject).containsKey(pageableKey)) {
						Map pageableMap = (Map) ((Map)parmObject).get(pageableKey);
						
						// Example: a nested map {page=2, size=10, start=11, end=20,
						// manualQuery=true} becomes PageRequest(2, 10, 11, 20) with manualQuery
						// set; these entries must hold Integer and Boolean values, or the casts
						// fail.
						pageable = new PageRequest((Integer)pageableMap.get("page"), (Integer)pageableMap.get("size"), 
												(Integer)pageableMap.get("start"), (Integer)pageableMap.get("end"));
						
						if ( pageableMap.containsKey("manualQuery") ) {
							pageable.setManualQuery((Boolean)pageableMap.get("manualQuery"));
						}
						
						break;
					}
				}
			}
		}
		
		return pageable;
	}
}
