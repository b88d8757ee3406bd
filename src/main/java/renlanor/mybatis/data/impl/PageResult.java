/*
 * Builds a map for rendering a page. The "content" key holds the given object in every case. A
 * "pageable" summary is added only when that object is a PageImpl with at least one element.
 */
package renlanor.mybatis.data.impl;

import java.util.HashMap;
import java.util.Map;

public class PageResult extends HashMap {

    private static final long serialVersionUID = -1178966562947628620L;

    public PageResult(Object page) {
        if (page != null && page instanceof PageImpl) {
            PageImpl pageData = (PageImpl) page;

            if (pageData.size() < 1) {
                put("content", page);
            } else {
                put("content", page);
                put("pageable", generatePageable(pageData));
            }
        } else {
            put("content", page);
        }
    }

    private Map generatePageable(PageImpl page) {
        Map pageable = new HashMap();
        int size = page.getPageable().getPageSize();
        int pageNumber = page.getPageable().getPageNumber();
        int endPage = page.getTotalPages();

        pageable.put("total", page.getTotal());
        pageable.put("endPage", endPage);
        // These are the first and last row numbers of the page. With page number 3, size 10 and
        // total 25, start is 30 - 9 = 21 and end is min(25, 30) = 25.
        pageable.put("start", pageNumber * size - (size - 1));
        pageable.put("end", getSmaller(page.getTotal(), pageNumber * size));

        return pageable;
    }

    private long getSmaller(long v1, long v2) {
        if (v1 < v2) {
            return v1;
        }
        return v2;
    }
}
