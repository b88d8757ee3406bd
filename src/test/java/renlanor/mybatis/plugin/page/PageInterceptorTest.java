/*
 * Runs statements from the plain namespace on factories from H2Mybatis and checks the page
 * interceptor's results. A page request given as a PageRequest or as a nested map yields a Page
 * with its total, and three threads sharing one factory each get their own page. A manually paged
 * statement and a sort parameter are also checked, and so is the map that PageResult builds from a
 * page.
 */
package renlanor.mybatis.plugin.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.ibatis.binding.MapperMethod.ParamMap;
import org.apache.ibatis.exceptions.PersistenceException;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.junit.Test;

import renlanor.mybatis.H2Mybatis;
import renlanor.mybatis.data.Page;
import renlanor.mybatis.data.PageRequest;
import renlanor.mybatis.data.Sort;
import renlanor.mybatis.data.impl.PageImpl;
import renlanor.mybatis.data.impl.PageResult;

public class PageInterceptorTest {

	/**
	 * Pulls the "id" value of each row map, in row order.
	 */
	private static List<Object> ids(List<Map<String, Object>> rows) {
		List<Object> ids = new ArrayList<Object>();
		for (Map<String, Object> row : rows) {
			ids.add(row.get("id"));
		}
		return ids;
	}

	/**
	 * A MyBatis ParamMap with one named entry.
	 */
	private static ParamMap<Object> param(String key, Object value) {
		ParamMap<Object> param = new ParamMap<Object>();
		param.put(key, value);
		return param;
	}

	/** {p: {pageable: {page: 3, size: 10, ...}}} */
	private static ParamMap<Object> pageableMap(boolean manualQuery) {
		// Page 3 of size 10; the manualQuery entry is only added when true, so the false case has
		// no such key.
		Map<String, Object> pageable = new HashMap<String, Object>();
		pageable.put("page", 3);
		pageable.put("size", 10);
		if (manualQuery) {
			pageable.put("manualQuery", true);
		}
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("pageable", pageable);
		return param("p", p);
	}

	private static void assertLastPage(List<Map<String, Object>> rows) {
		// Page 3 of size 10 over 25 rows holds only ids 21 to 25; the cast works only because the
		// returned list is a Page.
		assertEquals("[21, 22, 23, 24, 25]", ids(rows).toString());
		assertEquals(25, ((Page<?>) rows).getTotalElements());
	}

	@Test
	public void pageableParameterReturnsOnePageWithTheTotal() throws Exception {
		try (SqlSession session = H2Mybatis.build("auto", "false").openSession()) {
			// Page 2 of size 10 is ids 11 to 20, and 25 rows make 3 pages.
			List<Map<String, Object>> rows = session.selectList("plain.items", param("pageable", new PageRequest(2, 10, null, null)));
			assertEquals("[11, 12, 13, 14, 15, 16, 17, 18, 19, 20]", ids(rows).toString());
			Page<?> page = (Page<?>) rows;
			assertEquals(25, page.getTotalElements());
			assertEquals(3, page.getTotalPages());

			// Here the request is a nested map under "p" rather than a PageRequest.
			assertLastPage(session.<Map<String, Object>>selectList("plain.items", pageableMap(false)));
		}
	}

	/** one interceptor pages for every thread: each query keeps its own page */
	@Test
	public void concurrentPagedQueriesGetTheirOwnPages() throws Exception {
		// One factory, so all three threads go through one configuration and its interceptor.
		final SqlSessionFactory factory = H2Mybatis.build("auto", "false");
		ExecutorService pool = Executors.newFixedThreadPool(3);
		List<Future<Integer>> wrongPages = new ArrayList<Future<Integer>>();
		for (int page = 1; page <= 3; page++) {
			final int number = page;
			wrongPages.add(pool.submit(new Callable<Integer>() {
				public Integer call() {
					int wrong = 0;
					try (SqlSession session = factory.openSession()) {
						for (int i = 0; i < 300; i++) {
							List<Map<String, Object>> rows = session.selectList("plain.items", param("pageable", new PageRequest(number, 10, null, null)));
							// Page n starts at id n*10-9: 1, 11 and 21; each mismatch over 300
							// rounds adds one.
							wrong += rows.get(0).get("id").equals(number * 10 - 9) ? 0 : 1;
						}
					}
					return wrong;
				}
			}));
		}
		// Lets the tasks finish; each get() waits for its task's count of wrong pages, which must
		// be 0.
		pool.shutdown();
		for (Future<Integer> wrong : wrongPages) {
			assertEquals(Integer.valueOf(0), wrong.get());
		}
	}

	@Test
	public void manualQueryPagesItselfThroughPagingAndTotalSwitches() throws Exception {
		try (SqlSession session = H2Mybatis.build("manual", "false").openSession()) {
			// With the factory set to "manual" the statement pages itself from the map without the
			// flag; with "auto" the flag in the request gives the same last page.
			assertLastPage(session.<Map<String, Object>>selectList("plain.manual", pageableMap(false)));
		}
		try (SqlSession session = H2Mybatis.build("auto", "false").openSession()) {
			assertLastPage(session.<Map<String, Object>>selectList("plain.manual", pageableMap(true)));
		}
	}

	@Test
	public void sortParameterOrdersTheRows() throws Exception {
		try (SqlSession session = H2Mybatis.build("auto", "false").openSession()) {
			List<Map<String, Object>> rows = session.selectList("plain.items",
					param("sort", new Sort(new Sort.Order(Sort.Direction.DESC, "ID"))));
			assertEquals(25, rows.size());
			assertEquals(25, rows.get(0).get("id"));
			try {
				// A sort property carrying SQL text makes the call fail with a
				// PersistenceException whose cause is an IllegalArgumentException.
				session.selectList("plain.items", param("sort", new Sort(new Sort.Order(Sort.Direction.ASC, "ID; DROP TABLE ITEM"))));
				fail();
			} catch (PersistenceException e) {
				assertTrue(e.getCause() instanceof IllegalArgumentException);
			}
		}
	}

	@Test
	public void pageResultDescribesThePage() {
		PageRequest pageable = new PageRequest(2, 10, null, null);
		List<Integer> content = Collections.nCopies(10, 0);
		// Page 2 of size 10 over 25 rows: total 25, endPage 3, start 11, end 20.
		PageResult result = new PageResult(new PageImpl<Integer>(content, pageable, 25));
		assertEquals(content, result.get("content"));
		Map<?, ?> pageInfo = (Map<?, ?>) result.get("pageable");
		// assertEquals compares boxed objects here, so total and end must be Long while endPage
		// and start are Integer.
		assertEquals(25L, pageInfo.get("total"));
		assertEquals(3, pageInfo.get("endPage"));
		assertEquals(11, pageInfo.get("start"));
		assertEquals(20L, pageInfo.get("end"));

		PageResult empty = new PageResult(new PageImpl<Integer>(Collections.<Integer>emptyList(), pageable, 0));
		// With no content and a total of 0, only the "content" key is present.
		assertEquals(Collections.singleton("content"), empty.keySet());
	}
}
