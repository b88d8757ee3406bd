/*
 * Pages SAP HANA queries with LIMIT/OFFSET. The 1-based start becomes an offset clamped at 0, so
 * 11 to 20 gives limit 10 offset 10.
 */
package renlanor.mybatis.dialect;

public class SAPHanaDialect extends AbstractDialect {

    @Override
    public String getPageString(String sql, int offset, int end) {
        if(--offset < 0) offset = 0;
        final StringBuffer sb = new StringBuffer(sql.trim());
        sb.append(" limit ");
        sb.append(end - offset);
        sb.append(" offset ");
        sb.append(offset);
        return sb.toString();
    }

    @Override
    public boolean isPageable() {
        return true;
    }
}
