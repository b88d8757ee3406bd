/*
 * Pages PostgreSQL queries with LIMIT/OFFSET after making start 0-based. Start 11 and end 20 give
 * limit 10 offset 10, and start 1 gives limit end.
 */
package renlanor.mybatis.dialect;

public class PostgreSQLDialect extends AbstractDialect {

    @Override
    public String getPageString(String sql, int start, int end) {
        final int reviseStart = start - 1;
        return new StringBuilder(sql.length() + 20).
                append(sql).
                append(reviseStart > 0 ? " limit " + (end - reviseStart) + " offset " + reviseStart : " limit " + end).
                toString();
    }

    @Override
    public boolean isPageable() {
        return true;
    }

}
