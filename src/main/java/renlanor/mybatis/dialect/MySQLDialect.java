/*
 * Pages MySQL queries with LIMIT offset,count. Start 11 and end 20 give limit 10,10.
 */
package renlanor.mybatis.dialect;

public class MySQLDialect extends AbstractDialect {

    @Override
    public String getPageString(String sql, int start, int end) {
        if (start > 0) {
            return sql + " limit " + (start - 1) + "," + (end - start + 1);
        } else {
            // A start of 0 or less gives limit end.
            return sql + " limit " + end;
        }
    }

    @Override
    public boolean isPageable() {
        return true;
    }
}
