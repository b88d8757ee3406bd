/*
 * Runs each dialect's page and count statements on a private H2 database set to the matching
 * compatibility mode, over the 25 ITEM rows from schema.sql. Start and end are inclusive row
 * numbers counted from 1. The count must handle a WITH query, and a DISTINCT page must be taken
 * after duplicates collapse. It also checks the text of SQL Server 2012's WITH count and of SQL
 * Server 2005's printed sample.
 */
package renlanor.mybatis.dialect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import renlanor.Printed;

public class DialectTest {

	/**
	 * Ordered by ID, so each window of rows is fixed.
	 */
	private static final String SQL = "SELECT ID, NAME FROM ITEM ORDER BY ID";

	/** 25 copies of one row */
	private static final String DISTINCT = "SELECT DISTINCT M.MEMO_ID FROM MEMO M, ITEM I ORDER BY M.MEMO_ID";

	/**
	 * A query that opens with a common table expression, for checking that counting works around
	 * WITH.
	 */
	private static final String WITH = "WITH T AS (SELECT ID FROM ITEM) SELECT ID FROM T ORDER BY ID";

	/**
	 * Reads the first column of each row as an int; a count statement gives a list of one element.
	 */
	private static List<Integer> ids(Connection connection, String sql) throws Exception {
		List<Integer> ids = new ArrayList<Integer>();
		try (ResultSet rs = connection.createStatement().executeQuery(sql)) {
			while (rs.next()) {
				ids.add(rs.getInt(1));
			}
		}
		return ids;
	}

	/** page 2 of 10 rows is rows 11 to 20, and the count is 25, run on H2 in each dialect's mode; a distinct page has one row */
	@Test
	public void pageAndCountSqlRunOnH2InEachMode() throws Exception {
		Object[][] cases = {
				{ new H2Dialect(), "REGULAR" },
				{ new MySQLDialect(), "MySQL" },
				{ new PostgreSQLDialect(), "PostgreSQL" },
				{ new OracleDialect(), "Oracle" },
				{ new SAPHanaDialect(), "REGULAR" },
				{ new SQLServer2005Dialect(), "MSSQLServer" },
				{ new SQLServer2012Dialect(), "MSSQLServer" } };
		for (Object[] c : cases) {
			Dialect dialect = (Dialect) c[0];
			// An unnamed H2 in-memory URL opens a database private to this connection, so each
			// case loads the schema afresh.
			try (Connection connection = DriverManager.getConnection("jdbc:h2:mem:;MODE=" + c[1])) {
				connection.createStatement().execute("RUNSCRIPT FROM 'classpath:schema.sql'");
				String name = dialect.getClass().getSimpleName();
				// Start 11 and end 20 both count, giving ten rows.
				assertEquals(name, Arrays.asList(11, 12, 13, 14, 15, 16, 17, 18, 19, 20), ids(connection, dialect.getPageString(SQL, 11, 20)));
				assertEquals(name, Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10), ids(connection, dialect.getPageString(SQL, 1, 10)));
				assertEquals(name, Arrays.asList(25), ids(connection, dialect.getCountString(SQL)));
				assertEquals(name, Arrays.asList(25), ids(connection, dialect.getCountString(WITH)));
				// The join holds 25 copies of one row; if the window were cut before DISTINCT
				// applied, the result would not be exactly that one row.
				assertEquals(name, Arrays.asList(1), ids(connection, dialect.getPageString(DISTINCT, 1, 10)));
			}
		}
		String count = new SQLServer2012Dialect().getCountString(WITH);
		// indexOf and lastIndexOf both being 0 means the count starts with WITH and has no other
		// WITH in it.
		assertEquals(count, 0, count.indexOf("WITH"));
		assertEquals(count, 0, count.lastIndexOf("WITH"));
	}

	@Test
	public void sqlServer2005MainPrintsCountAndPageStatements() throws Exception {
		// Captures what the sample main prints and checks three parts of it: the count wrapper,
		// the DISTINCT subquery and the __row_number__ window from 2 to 50.
		String printed = Printed.by(() -> SQLServer2005Dialect.main(new String[0]));
		assertTrue(printed.startsWith("SELECT COUNT(1) FROM ("));
		assertTrue(printed.contains(" * FROM (SELECT DISTINCT * FROM FunctionDefinition c WHERE c.name = 'name') TMP_DISTINCT)"));
		assertTrue(printed.contains("WHERE __row_number__ BETWEEN 2 AND 50 ORDER BY __row_number__"));
	}
}
