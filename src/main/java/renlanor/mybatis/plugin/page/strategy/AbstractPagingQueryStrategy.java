/*
 * Base for paging strategies, holding the dialect, a page request per thread and a pageable key.
 * getCount asks the dialect to wrap a query as a count statement, binds the original parameter
 * into it with MyBatis's DefaultParameterHandler, and runs it on a connection of its own.
 * Subclasses call setPageable on the query's thread before they read getPageable, and they trim
 * the SQL with querySql before they wrap it.
 */
package renlanor.mybatis.plugin.page.strategy;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.scripting.defaults.DefaultParameterHandler;

import renlanor.mybatis.data.Pageable;
import renlanor.mybatis.dialect.Dialect;
import renlanor.mybatis.plugin.util.CloneMappedStatement;

public abstract class AbstractPagingQueryStrategy extends CloneMappedStatement implements PagingQueryStrategy {

	/**
	 * Set through setDialect and shared by every thread; getCountString and subclasses read it, so
	 * it must be set before the first query.
	 */
	protected Dialect dialect;

	// 인터셉터의 전략 객체는 여러 스레드가 함께 쓰므로 질의마다 다른 pageable은 스레드별로 둔다.
	private final ThreadLocal<Pageable> pageable = new ThreadLocal<Pageable>();

	/**
	 * Unlike the page request this key is a plain field, so a single value is seen by every
	 * thread.
	 */
	private String pageableKey;

	/**
	 * 전체 건수 쿼리를 질의문의 파라미터로 실행한다. 
	 * 연결은 질의문 환경의 DataSource에서 새로 얻고 사용 후 닫는다.
	 */
	@Override
	public int getCount(String query, MappedStatement ms, Object parameter, BoundSql boundSql, Dialect dialect) throws Exception {
		String countSql = dialect.getCountString(query);
		// The copy carries countSql, so DefaultParameterHandler can bind the placeholders of the
		// count statement from the same parameter object.
		BoundSql countBoundSql = copyFromBoundSql(ms, boundSql, countSql);

		try (Connection connection = ms.getConfiguration().getEnvironment().getDataSource().getConnection();
				PreparedStatement statement = connection.prepareStatement(countSql)) {
			new DefaultParameterHandler(ms, parameter, countBoundSql).setParameters(statement);

			try (ResultSet rs = statement.executeQuery()) {
				// A count statement that returns no row gives 0.
				return rs.next() ? rs.getInt(1) : 0;
			}
		}
	}

	/**
	 * 질의문의 SQL에서 앞뒤 공백과 마지막의 세미콜론을 제거한다.
	 */
	protected String querySql(BoundSql boundSql) {
		StringBuilder bufferSql = new StringBuilder(boundSql.getSql().trim());

		// Only a semicolon in the very last place is dropped, and only one: "SELECT 1;" becomes
		// "SELECT 1", while "SELECT 1;;" keeps one semicolon.
		if ( bufferSql.lastIndexOf(";") == bufferSql.length()-1 )
			bufferSql.deleteCharAt(bufferSql.length()-1);

		return bufferSql.toString();
	}

	@Override
	public String getCountString(String sql) throws Exception {
		return dialect.getCountString(sql);
	}

	@Override
	public void setDialect(Dialect dialect) {
		this.dialect = dialect;
	}

	public Pageable getPageable() {
		return pageable.get();
	}

	@Override
	public void setPageable(Pageable pageable) {
		this.pageable.set(pageable);
	}

	public String getPageableKey() {
		return pageableKey;
	}

	@Override
	public void setPageableKey(String key) {
		this.pageableKey = key;
	}
}
