/*
 * Pages a mapped query inside the interceptor call. It reads the MappedStatement and parameter
 * from the invocation, counts the full result with getCount, wraps the trimmed SQL in the
 * dialect's page statement, and puts a copy of the statement carrying that SQL back into the
 * invocation's arguments. It then proceeds and wraps the rows, the page request and the count in a
 * PageImpl; it returns null when the dialect cannot page.
 */
package renlanor.mybatis.plugin.page.strategy;

import java.util.List;

import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.plugin.Invocation;

import renlanor.mybatis.data.Pageable;
import renlanor.mybatis.data.impl.PageImpl;
import renlanor.mybatis.plugin.util.MybatisUtil;

/**
 * 질의문을 방언의 페이징 쿼리로 감싸서 한 페이지만 조회한다.
 */
public class AutoPagingQueryStrategy extends AbstractPagingQueryStrategy {

	@Override
	@SuppressWarnings("all")
	public Object queryPage(Invocation invocation) throws Exception {
		Object queryArgs[] = invocation.getArgs();
		MappedStatement ms = (MappedStatement) queryArgs[MybatisUtil.MAPPED_STATEMENT_INDEX];
		Object parameter = queryArgs[MybatisUtil.PARAMETER_INDEX];

		// This thread's request, which setPageable must have stored before this call.
		Pageable pageable = getPageable();

		// 방언이 페이징을 지원하지 않으면 원래 질의를 그대로 실행한다.
		if ( !dialect.isPageable() )
			return null;

		BoundSql boundSql = ms.getBoundSql(parameter);
		String sql = querySql(boundSql);

		// The count runs first, on the unpaged SQL and on its own connection.
		int count = getCount(sql, ms, parameter, boundSql, dialect);

		String pageSql = dialect.getPageString(sql, pageable.getStart(), pageable.getEnd());
		// Invocation.proceed hands this same array to the target, so overwriting this element
		// makes the paged statement, not the original, run.
		queryArgs[MybatisUtil.MAPPED_STATEMENT_INDEX] = copyFromMappedStatement(ms, new BoundSqlSqlSource(copyFromBoundSql(ms, boundSql, pageSql)));

		List<Object> content = (List<Object>) invocation.proceed();

		// Page 2 of size 10 over 25 rows gives start 11 and end 20, ten rows, and a count of 25.
		return new PageImpl(content, pageable, count);
	}
}
