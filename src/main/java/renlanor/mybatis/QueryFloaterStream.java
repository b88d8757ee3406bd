/*
 * Runs one MyBatis select statement and passes each result row to every registered floater, in the
 * order the floaters were added, through a ResultHandler. Floaters that are PhasedFloaters get
 * start() before the query runs and finish() after it returns. All floaters must therefore be
 * added before start() is called.
 */
package renlanor.mybatis;

import java.util.ArrayList;
import java.util.List;

import org.apache.ibatis.session.ResultContext;
import org.apache.ibatis.session.ResultHandler;
import org.apache.ibatis.session.SqlSession;

import renlanor.data.Floater;
import renlanor.data.FloaterStream;
import renlanor.data.PhasedFloater;

public class QueryFloaterStream<T> implements FloaterStream<T> {
	
	private final SqlSession sqlSession;
	private final String statement;
	private final Object parameter;
	/**
	 * The handler iterates this list while the query runs, so a call to add() from inside
	 * progress() would change the list during iteration.
	 */
	private final List<Floater<T>> floaters = new ArrayList<Floater<T>>();
	
	public QueryFloaterStream(SqlSession sqlSession, String statement, Object parameter) {
		this.sqlSession = sqlSession;
		this.statement = statement;
		this.parameter = parameter;
	}
	
	public QueryFloaterStream(SqlSession sqlSession, String statement) {
		this.sqlSession = sqlSession;
		this.statement = statement;
		this.parameter = null;
	}

	public void add(Floater<T> floater) {
		floaters.add(floater);
	}

	public void start() {
		// Each row is handed to every floater before the next row is fetched.
		ResultHandler handler = new ResultHandler<T>(){
			public void handleResult(ResultContext<? extends T> resultContext) {
				final T resultObject = resultContext.getResultObject();
				for (final Floater<T> floater : floaters) {
					floater.progress(resultObject);
				}
			}
		};
		for (final Floater<T> floater : floaters) {
			if (floater instanceof PhasedFloater) {
				((PhasedFloater) floater).start();
			}
		}
		// A null parameter selects the overload without a parameter. finish() is reached only if
		// select returns without throwing.
		if (parameter != null) {
			sqlSession.select(statement, parameter, handler);
		} else {
			 sqlSession.select(statement, handler);
		}
		for (final Floater<T> floater : floaters) {
			if (floater instanceof PhasedFloater) {
				((PhasedFloater) floater).finish();
			}
		}
	}
}
