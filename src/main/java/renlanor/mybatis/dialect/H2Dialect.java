/*
 * Pages H2 queries with LIMIT/OFFSET from a 1-based inclusive row range. Start 11 and end 20 give
 * limit 10 offset 10, and start 1 gives limit end.
 */
package renlanor.mybatis.dialect;

public class H2Dialect extends AbstractDialect {

    @Override
    public String getPageString(String sql, int start, int end) {
        return new StringBuilder(sql.length() + 40).append(sql).append(
                start > 1
                        ? " limit " + (end - start + 1) + " offset " + (start - 1)
                        : " limit " + end
        ).toString();
    }

    @Override
    public boolean isPageable() {
        return true;
    }
}
