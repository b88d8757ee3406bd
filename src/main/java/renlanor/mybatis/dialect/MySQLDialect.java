package renlanor.mybatis.dialect;

public class MySQLDialect extends AbstractDialect {

    @Override
    public String getPageString(String sql, int offset, int pageSize) {
        if (offset > 0) {
            return sql + " limit " + (offset - 1) + "," + (pageSize - offset + 1);
        } else {
            return sql + " limit " + pageSize;
        }
    }

    @Override
    public boolean isPageable() {
        return true;
    }
}
