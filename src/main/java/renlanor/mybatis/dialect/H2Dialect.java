package renlanor.mybatis.dialect;

public class H2Dialect extends AbstractDialect {

    @Override
    public String getPageString(String sql, int offset, int pageSize) {
        return new StringBuilder(sql.length() + 40).append(sql).append(
                offset > 1
                        ? " limit " + (pageSize - offset + 1) + " offset " + (offset - 1)
                        : " limit " + pageSize
        ).toString();
    }

    @Override
    public boolean isPageable() {
        return true;
    }
}
