/*
 * SQL rewriting for sorting, counting and row-range paging. Callers should use getPageString only
 * when isPageable() is true.
 */
package renlanor.mybatis.dialect;

import renlanor.mybatis.data.Sort;

public interface Dialect {

    boolean isPageable();
    String getSortString(String sql, Sort sort);
    String getPageString(String sql, int start, int end) throws Exception;
    String getCountString(String sql) throws Exception;

}
