/*
 * Pages Oracle queries by numbering rows with ROWNUM in a nested select and keeping rows start
 * through end inclusive. For example, start 11 and end 20 give ROWNUM_ <= 20 AND ROWNUM_ >= 11.
 */
package renlanor.mybatis.dialect;

public class OracleDialect extends AbstractDialect {

	@Override
	public String getPageString(String sql, final int start, final int end) {
		sql = sql.trim();
		boolean isForUpdate = false;
		// A trailing FOR UPDATE, matched in any case, is cut off and added again outside the
		// wrapper. It is 11 characters long with its leading space.
		if (sql.toUpperCase().endsWith(" FOR UPDATE")) {
			sql = sql.substring(0, sql.length() - 11);
			isForUpdate = true;
		}
		final StringBuilder buffer = new StringBuilder(sql.length() + 100);
		buffer.append("SELECT * FROM ( SELECT ROW_.*, ROWNUM ROWNUM_ FROM ( ");
		buffer.append(sql);
		buffer.append("\n ) ROW_ ) WHERE ROWNUM_ <= ").append(end).append(" AND ROWNUM_ >= ").append(start);
		if (isForUpdate) {
			buffer.append(" FOR UPDATE");
		}
		return buffer.toString();
	}

	@Override
	public boolean isPageable() {
		return true;
	}

}
