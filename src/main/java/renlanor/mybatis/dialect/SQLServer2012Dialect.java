/*
 * Rewrites SQL Server queries for counting and paging using JSqlParser. Non-DISTINCT queries are
 * paged with OFFSET ... FETCH NEXT after the query's own ORDER BY, or after a CURRENT_TIMESTAMP
 * order when the query has none. DISTINCT queries are numbered with ROW_NUMBER() in a common table
 * expression over an inner SELECT DISTINCT. Counting wraps the printed query in a derived table in
 * every case, adding TOP 100 PERCENT when the query has ORDER BY. Any WITH items in the input are
 * written out ahead of the rewritten query.
 */
package renlanor.mybatis.dialect;

import java.util.Arrays;
import java.util.List;

import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.statement.select.OrderByElement;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.SelectExpressionItem;
import net.sf.jsqlparser.statement.select.SelectItem;
import net.sf.jsqlparser.statement.select.SelectVisitorAdapter;
import net.sf.jsqlparser.statement.select.WithItem;

public class SQLServer2012Dialect extends AbstractDialect {

	@Override
	public String getPageString(String sql, int start, int end) throws Exception {
		final OrderByPartSelectVisitor selectVisitor = new OrderByPartSelectVisitor();
		// Invalid SQL fails with JSQLParserException, and any statement other than SELECT fails
		// the cast. The visitor edits the tree before it is printed.
		final Select select = (Select) CCJSqlParserUtil.parse(sql);
		select.getSelectBody().accept(selectVisitor);
		final StringBuffer result = new StringBuffer();
		final List<WithItem> withItems = select.getWithItemsList();
		if (withItems != null && !withItems.isEmpty()) {
			result.append("WITH\n");
			for (int i=0; i<withItems.size(); i++) {
				final WithItem withItem = withItems.get(i);
				if (i > 0) {
					result.append(",\n");
				}
				result.append(withItem.toString());
				result.append('\n');
			}
		}
		String orderby = selectVisitor.getOrderByExpression();
		final boolean distinct = selectVisitor.isDistinct();
		// Without an ORDER BY, a placeholder CURRENT_TIMESTAMP order is used, because OFFSET/FETCH
		// and ROW_NUMBER() both need one. It starts with a space because it is appended straight
		// after the select body.
		if (orderby == null || orderby.length() == 0) {
			orderby = " ORDER BY CURRENT_TIMESTAMP ASC";
		} else {
			// For DISTINCT queries the visitor removed ORDER BY from the tree, so its text moves
			// into the OVER clause.
			if (distinct) {
				orderby = "ORDER BY " + orderby;
			} else {
				// A non-DISTINCT query still carries its ORDER BY in the printed body, so nothing
				// is added before OFFSET.
				orderby = "";
			}
		}
		String selectBody = select.getSelectBody().toString();
		// This drops the leading SELECT keyword so that the body can be placed after a new SELECT
		// prefix.
		selectBody = selectBody.substring("SELECT".length());
		if (distinct) {
			// 중복을 먼저 없앤 뒤에 행 번호를 매긴다.
			selectBody = " * FROM (SELECT DISTINCT" + selectBody + ") TMP_DISTINCT";
			// If WITH items were written out, the paging CTE continues their list with a comma;
			// otherwise it opens its own WITH.
			if (withItems != null && !withItems.isEmpty()) {
				result.append(",");
			} else {
				result.append("WITH ");
			}
			// Start 2 and end 50 keep __row_number__ BETWEEN 2 AND 50, ordered by that number.
			result.append("TMP_PAGING AS (SELECT ")
					.append("TOP 100 PERCENT ")
					.append(" ROW_NUMBER() OVER (")
					.append(orderby)
					.append(") as __row_number__, ")
					.append(selectBody)
					.append(") SELECT * FROM TMP_PAGING WHERE __row_number__ BETWEEN ")
					.append(start)
					.append(" AND ")
					.append(end)
					.append(" ORDER BY __row_number__");
		} else {
			// Converts the 1-based inclusive range. Start 11 and end 20 give OFFSET 10 ROWS FETCH
			// NEXT 10 ROWS ONLY after the select body and its ORDER BY.
			final int offset = start - 1;
			final int pageSize = end - start + 1;
			result.append("SELECT ")
					.append(distinct ? " DISTINCT CURRENT_TIMESTAMP," : "")
					.append(selectBody)
					.append(orderby)
					.append(" OFFSET ")
					.append(offset)
					.append(" ROWS")
					.append(" FETCH NEXT ")
					.append(pageSize)
					.append(" ROWS ONLY");
		}
		return result.toString();
	}

	@Override
	public boolean isPageable() {
		return true;
	}

	@Override
	public String getCountString(String sql) throws Exception {
		// Invalid SQL fails with JSQLParserException, and any statement other than SELECT fails
		// the cast.
		final Select select = (Select) CCJSqlParserUtil.parse(sql);
		// This text is captured before the visitor edits the tree. The count therefore wraps the
		// original select list and ORDER BY, and the visitor is used only for its flags.
		String originQuery = select.getSelectBody().toString();
		final CountSelectVisitor csv = new CountSelectVisitor();
		select.getSelectBody().accept(csv);
		final StringBuffer result = new StringBuffer();
		final List<WithItem> withItems = select.getWithItemsList();
		if (withItems != null && !withItems.isEmpty()) {
			result.append("WITH\n");
			for (int i=0; i<withItems.size(); i++) {
				final WithItem withItem = withItems.get(i);
				if (i > 0) {
					result.append(",\n");
				}
				result.append(withItem.toString());
				result.append('\n');
			}
		}
		// DISTINCT or grouped queries are counted with COUNT(1) and all others with COUNT(*). In
		// both cases the count is over the rows of the derived table.
		if (csv.isDistinct() || csv.isGroupBy()) {
			result.append("SELECT COUNT(1) FROM (\n");
		} else {
			result.append("SELECT COUNT(*) FROM (\n");
		}
		// SQL Server rejects ORDER BY in a derived table without TOP, so TOP 100 PERCENT is
		// inserted after the first SELECT or SELECT DISTINCT. For example, SELECT a FROM t ORDER
		// BY a becomes SELECT TOP 100 PERCENT  a FROM t ORDER BY a.
		if (csv.isOrderBy()) {
			final String selectStr = csv.isDistinct() ? "SELECT DISTINCT" : "SELECT";
			int idx = originQuery.indexOf(selectStr) + selectStr.length();
			originQuery = originQuery.substring(0, idx) + " TOP 100 PERCENT " + originQuery.substring(idx);
			result.append(originQuery);
		} else {
			result.append(originQuery);
		}
		result.append("\n) TMP_COUNT");
		return result.toString();
	}

	/**
	 * Records whether the visited PlainSelect has DISTINCT, GROUP BY and ORDER BY. Its edits to
	 * the tree are never printed, because getCountString uses the text it captured earlier.
	 */
	private class CountSelectVisitor extends SelectVisitorAdapter {

		boolean distinct = false;
		boolean groupBy = false;
		boolean orderBy = false;

		public boolean isDistinct() {
			return distinct;
		}

		public void setDistinct(boolean distinct) {
			this.distinct = distinct;
		}

		public boolean isGroupBy() {
			return groupBy;
		}

		public void setGroupBy(boolean groupBy) {
			this.groupBy = groupBy;
		}
		
		public boolean isOrderBy() {
			return orderBy;
		}

		public void setOrderBy(boolean orderBy) {
			this.orderBy = orderBy;
		}

		public void visit(PlainSelect plainSelect) {
			distinct = plainSelect.getDistinct() != null;
			groupBy = plainSelect.getGroupByColumnReferences() != null;
			orderBy = plainSelect.getOrderByElements() != null;
			if (!distinct && !groupBy) {
				final Function count = new Function();
				count.setName("COUNT");
				count.setAllColumns(true);
				plainSelect.setSelectItems(Arrays.asList(new SelectItem[] {
					new SelectExpressionItem(count)
				}));
			}
			plainSelect.setOrderByElements(null);
		}
	}

	/**
	 * Collects the ORDER BY text for getPageString. For DISTINCT queries it also removes DISTINCT
	 * and ORDER BY from the tree, so the ORDER BY can be applied in ROW_NUMBER() over an inner
	 * SELECT DISTINCT.
	 */
	private class OrderByPartSelectVisitor extends SelectVisitorAdapter {

		boolean distinct = false;
		String orderByExpression;

		public boolean isDistinct() {
			return distinct;
		}

		public void setDistinct(boolean distinct) {
			this.distinct = distinct;
		}

		public String getOrderByExpression() {
			return orderByExpression;
		}

		public void setOrderByExpression(String orderByExpression) {
			this.orderByExpression = orderByExpression;
		}

		public void visit(PlainSelect plainSelect) {
			// DISTINCT is removed from the tree and remembered, and getPageString applies it again
			// in an inner SELECT DISTINCT.
			distinct = plainSelect.getDistinct() != null;
			if (distinct) {
				plainSelect.setDistinct(null);
			}
			StringBuffer orderByExpression = new StringBuffer();
			List<OrderByElement> elements = plainSelect.getOrderByElements();
			// Each element prints with its direction, for example "c.name DESC, id". For DISTINCT
			// queries, "c.name" is written as "name" so that it matches the columns of
			// TMP_DISTINCT.
			if (elements != null) {
				final int size = elements.size();
				for (int i=0; i<size; i++) {
					if (i > 0) {
						orderByExpression.append(", ");
					}
					// DISTINCT 질의는 정렬 없이 안쪽 질의가 되므로 바깥에서 컬럼 이름만으로 정렬한다.
					if (distinct && elements.get(i).getExpression() instanceof Column) {
						((Column) elements.get(i).getExpression()).setTable(null);
					}
					orderByExpression.append(elements.get(i).toString());
				}
				this.orderByExpression = orderByExpression.toString();
			}
			// A non-DISTINCT query keeps its ORDER BY in the printed body, where OFFSET/FETCH
			// follows it directly.
			if (distinct) {
				plainSelect.setOrderByElements(null);
			}
		}
	}

}
