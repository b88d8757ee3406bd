/*
 * Each call runs schema.sql in a new in-memory database with a fresh name and passes the name,
 * pageableQuery and disableAuto to the MyBatis config as properties. Tests choose "auto" or
 * "manual" and "true" or "false", which yields separate factories with separate data.
 */
package renlanor.mybatis;

import java.io.Reader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

import org.apache.ibatis.io.Resources;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;

/** Builds a SqlSessionFactory from mybatis-config.xml over a new H2 database made from schema.sql. */
public class H2Mybatis {

	/**
	 * Counter behind the names db1, db2 and so on; static, so names stay distinct across every
	 * test in one JVM.
	 */
	private static int databases;

	public static SqlSessionFactory build(String pageableQuery, String disableAuto) throws Exception {
		String db = "db" + (++databases);
		// DB_CLOSE_DELAY=-1 keeps the named database alive after this connection closes, so the
		// factory's later connections still see the schema.
		try (Connection connection = DriverManager.getConnection("jdbc:h2:mem:" + db + ";DB_CLOSE_DELAY=-1")) {
			connection.createStatement().execute("RUNSCRIPT FROM 'classpath:schema.sql'");
		}
		Properties properties = new Properties();
		// These become properties the MyBatis config can refer to by name.
		properties.setProperty("db", db);
		properties.setProperty("pageableQuery", pageableQuery);
		properties.setProperty("disableAuto", disableAuto);
		try (Reader reader = Resources.getResourceAsReader("mybatis-config.xml")) {
			return new SqlSessionFactoryBuilder().build(reader, properties);
		}
	}
}
