/*
 * Base dialect that counts and sorts by wrapping the query text in an outer SELECT. It refuses to
 * page, and isPageable() reports false until a subclass overrides both methods.
 */
package renlanor.mybatis.dialect;

import java.util.Iterator;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.schema.Column;
import renlanor.mybatis.data.Sort;

public class AbstractDialect implements Dialect {

	public boolean isPageable() {
		return false;
	}

	public String getCountString(String sql) throws Exception {
		return "SELECT COUNT(1) FROM (\n" + sql + "\n) TMP_COUNT";
	}

	public String getPageString(String sql, int start, int end) throws Exception {
		throw new UnsupportedOperationException("paged queries not supported");
	}

	/**
	 * An empty Sort returns sql untouched. Two orders yield SELECT * FROM (sql) TEMP_ORDER ORDER
	 * BY col1 DIR1, col2 DIR2, where each direction is written with its constant name.
	 */
	public String getSortString(String sql, Sort sort) {
		final Iterator<Sort.Order> iter = sort.iterator();
		if (!iter.hasNext()) {
			return sql;
		}
		final StringBuilder buffer = new StringBuilder("SELECT * FROM (")
				.append(sql)
				.append(") TEMP_ORDER ORDER BY ");
		while (iter.hasNext()) {
			final Sort.Order order = iter.next();
			final String property = toColumnName(order.getProperty());
			final Sort.Direction direction = order.getDirection();
			buffer.append(property);
			buffer.append(" ");
			buffer.append(direction.name());
			if (iter.hasNext()) {
				buffer.append(", ");
			}
		}
		return buffer.toString();
	}

	/**
	 * A property is accepted only if it parses as a single column reference that prints back
	 * exactly as the trimmed input. Any other text, or null, raises IllegalArgumentException, so
	 * nothing but a column name is placed into ORDER BY.
	 */
	private static String toColumnName(String property) {
		if (property != null) {
			try {
				final Expression expression = CCJSqlParserUtil.parseExpression(property);
				if (expression instanceof Column && expression.toString().equals(property.trim())) {
					return property;
				}
			} catch (JSQLParserException e) {
				throw new IllegalArgumentException("invalid sort property: " + property, e);
			}
		}
		throw new IllegalArgumentException("invalid sort property: " + property);
	}

}
