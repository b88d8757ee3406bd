/*
 * Checks the table prefix plug-in: statements whose tables carry the marker run against the real
 * tables, and statements named as excluded keep the marker text. It also checks the marker is
 * replaced when a caller passes its own BoundSql to the executor, and that statements of the memo
 * namespace read prefixed tables unless disableAuto is "true". Two more tests check that
 * ExtractPrefixMapper writes marked copies of mapper files and how TableNameParser finds and
 * prefixes table names.
 */
package renlanor.mybatis.plugin.table;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Collections;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.ibatis.executor.Executor;
import org.apache.ibatis.io.Resources;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.RowBounds;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.transaction.jdbc.JdbcTransaction;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import renlanor.mybatis.H2Mybatis;
import renlanor.mybatis.plugin.table.core.TableNameParser;
import renlanor.mybatis.plugin.table.strategy.SubstitutionModifyStrategy;

public class TablePrefixTest {

	/**
	 * The text mapper SQL places in front of a table name.
	 */
	private static final String MARKER = SubstitutionModifyStrategy.PREFIX_DELIMETER;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void markersAreReplacedByPrefixAndPostExceptInExcludedStatements() throws Exception {
		try (SqlSession session = H2Mybatis.build("auto", "false").openSession()) {
			// "marked" comes back because the marker was replaced, whereas the excluded statement
			// returns the marker text unchanged.
			assertEquals("marked", session.selectOne("plain.marked"));
			assertEquals(MARKER + "MEMO", session.selectOne("plain.excluded"));
			// The update also has its marker replaced: it changes one row, and the marked select
			// then reads the new title.
			assertEquals(1, session.update("plain.retitle", Collections.singletonMap("title", "changed")));
			assertEquals("changed", session.selectOne("plain.marked"));
		}
	}

	/** another plug-in calls the executor with its own BoundSql and CacheKey */
	@Test
	public void markersAreReplacedInTheBoundSqlTheCallerPasses() throws Exception {
		// newExecutor applies the configured plug-ins, and the six-argument query is called with a
		// BoundSql and CacheKey built here rather than by MyBatis.
		Configuration configuration = H2Mybatis.build("auto", "false").getConfiguration();
		Executor executor = configuration.newExecutor(new JdbcTransaction(configuration.getEnvironment().getDataSource(), null, false));
		MappedStatement ms = configuration.getMappedStatement("plain.marked");
		BoundSql boundSql = ms.getBoundSql(null);
		assertEquals("[marked]", executor.query(ms, null, RowBounds.DEFAULT, Executor.NO_RESULT_HANDLER,
				executor.createCacheKey(ms, null, RowBounds.DEFAULT, boundSql), boundSql).toString());
		// false closes without rolling back.
		executor.close(false);
	}

	@Test
	public void moduleNamespaceStatementsReadPrefixedTablesUnlessDisabled() throws Exception {
		try (SqlSession session = H2Mybatis.build("auto", "false").openSession()) {
			// With disableAuto "false", memo.withLogs reads the prefixed rows (title "prefixed",
			// log id 7), while plain.memos still reads the unprefixed MEMO table.
			Map<String, Object> row = session.selectOne("memo.withLogs");
			assertEquals("prefixed", row.get("title"));
			assertEquals(7, row.get("log_id"));
			assertEquals("plain", session.selectOne("plain.memos"));
		}
		try (SqlSession session = H2Mybatis.build("auto", "true").openSession()) {
			// With disableAuto "true" the same statement reads the unprefixed rows: title "plain"
			// and log id 5.
			Map<String, Object> row = session.selectOne("memo.withLogs");
			assertEquals("plain", row.get("title"));
			assertEquals(5, row.get("log_id"));
		}
	}

	@Test
	public void extractPrefixMapperWritesTheMarkerBeforeEveryTable() throws Exception {
		File mapper = folder.newFolder("mapper");
		FileUtils.copyFileToDirectory(Resources.getResourceAsFile("mapper/memo.xml"), mapper);
		FileUtils.copyFileToDirectory(Resources.getResourceAsFile("mapper/plain.xml"), mapper);

		// The output goes to a sibling folder named "mapper-prefix", with the same file names.
		ExtractPrefixMapper.main(new String[] { mapper.getPath() });

		String memo = FileUtils.readFileToString(new File(folder.getRoot(), "mapper-prefix/memo.xml"), "UTF-8");
		String original = FileUtils.readFileToString(new File(mapper, "memo.xml"), "UTF-8");
		// Apart from the marker before each listed table reference, every character of the file
		// must be unchanged.
		assertEquals(original.replace("FROM MEMO M", "FROM " + MARKER + "MEMO M")
				.replace("JOIN MEMO_LOG", "JOIN " + MARKER + "MEMO_LOG")
				.replace("FROM MEMO_LOG)", "FROM " + MARKER + "MEMO_LOG)"), memo);

		String plain = FileUtils.readFileToString(new File(folder.getRoot(), "mapper-prefix/plain.xml"), "UTF-8");
		original = FileUtils.readFileToString(new File(mapper, "plain.xml"), "UTF-8");
		assertEquals(original.replace("FROM ITEM", "FROM " + MARKER + "ITEM")
				.replace("FROM MEMO<", "FROM " + MARKER + "MEMO<"), plain);
	}

	@Test
	public void parserFindsTablesOutsideCommentsLiteralsPlaceholdersAndTags() {
		String sql = "<select id=\"x\">/* FROM HINT */ SELECT A.X, '-- from s' FROM T_A A, T_B AS B -- JOIN C\n"
				+ "\tjoin t_c ON 1 = 1 WHERE A.X IN (SELECT Y FROM T_D) AND #{from} = ${into} <!-- UPDATE T_E -->\n"
				+ "UNION SELECT 1 FROM DUAL UNION SELECT 2 FROM (SELECT 3 FROM T_A)</select>";
		// Tables in block comments, line comments, string literals, #{ } and ${ } placeholders and
		// XML comments are skipped; DUAL is not listed; T_A is listed once; t_c keeps its case,
		// and the lower case join is found.
		assertEquals("[T_A, T_B, t_c, T_D]", new TableNameParser(sql).tables().toString());
	}

	@Test
	public void parserPutsThePrefixBeforeTablesAndRestoresTheRest() {
		String sql = "UPDATE MEMO\r\n\tSET TITLE = 'x'  WHERE MEMO_ID IN (SELECT MEMO_ID FROM T1_MEMO_LOG, MEMO_LOG\n)";
		TableNameParser parser = new TableNameParser();
		// rememeberSpace and restoreSpace wrap the substitution, so the CRLF, tab and double
		// spaces come back as they were.
		parser.initialize(parser.rememeberSpace(sql));
		// MEMO and MEMO_LOG get "T1_", while T1_MEMO_LOG, which already has it, and the column
		// MEMO_ID stay as they are.
		assertEquals(sql.replace("UPDATE MEMO", "UPDATE T1_MEMO").replace(", MEMO_LOG", ", T1_MEMO_LOG"),
				parser.restoreSpace(parser.substitutedPrefixQuery("T1_")));
	}
}
