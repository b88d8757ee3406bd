/*
 * Runs the plain.items statement through QueryFloaterStream and records the events its floaters
 * receive. A PhasedFloater is told of start, of each row and of finish, and a plain Floater only
 * of rows. A second test checks that map results come back with lower case keys.
 */
package renlanor.mybatis;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.apache.ibatis.session.SqlSession;
import org.junit.Test;

import renlanor.data.Floater;
import renlanor.data.PhasedFloater;

public class MybatisJobsTest {

	/**
	 * Returns the event list after start() has run the stream; the phased floater is added first,
	 * so for each row its event comes before the plain one.
	 */
	private static List<String> stream(SqlSession session, Object parameter) {
		final List<String> events = new ArrayList<String>();
		// A null parameter picks the constructor without one, so the statement runs with no
		// filter.
		QueryFloaterStream<Map<String, Object>> stream = parameter == null
				? new QueryFloaterStream<Map<String, Object>>(session, "plain.items")
				: new QueryFloaterStream<Map<String, Object>>(session, "plain.items", parameter);
		stream.add(new PhasedFloater<Map<String, Object>>() {
			public void start() {
				events.add("start");
			}

			public void progress(Map<String, Object> row) {
				events.add("phased " + row.get("id"));
			}

			public void finish() {
				events.add("finish");
			}
		});
		stream.add(new Floater<Map<String, Object>>() {
			public void progress(Map<String, Object> row) {
				events.add("plain " + row.get("id"));
			}
		});
		stream.start();
		return events;
	}

	@Test
	public void floatersGetEveryRowInOrderBetweenStartAndFinish() throws Exception {
		try (SqlSession session = H2Mybatis.build("auto", "false").openSession()) {
			List<String> all = stream(session, null);
			// 52 events are start, 25 rows times two floaters, and finish; row k lands at index
			// 2k-1 for the phased floater and 2k for the plain one, so plain 25 sits at 50.
			assertEquals(52, all.size());
			assertEquals("start", all.get(0));
			assertEquals("[phased 1, plain 1, phased 2]", all.subList(1, 4).toString());
			assertEquals("plain 25", all.get(50));
			assertEquals("finish", all.get(51));

			// With min 24 only rows 24 and 25 arrive, still framed by start and finish.
			assertEquals("[start, phased 24, plain 24, phased 25, plain 25, finish]",
					stream(session, Collections.singletonMap("min", 24)).toString());
		}
	}

	@Test
	public void mapResultsHaveLowerCasedKeys() throws Exception {
		try (SqlSession session = H2Mybatis.build("auto", "false").openSession()) {
			Map<String, Object> row = session.<Map<String, Object>>selectList("plain.items").get(0);
			// The keys come back as "id" and "name", in lower case.
			assertEquals("[id, name]", new TreeSet<String>(row.keySet()).toString());
		}
	}
}
