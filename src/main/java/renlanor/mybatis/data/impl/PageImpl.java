/*
 * A page that is itself the list of its rows, copied from the given content. It carries the
 * request that produced it and the total row count across all pages. The page count is derived
 * from these two values.
 */
package renlanor.mybatis.data.impl;

import java.util.ArrayList;
import java.util.List;

import renlanor.mybatis.data.Page;
import renlanor.mybatis.data.Pageable;

/**
 * Basic {@link Page}: the rows of one page, with the total count of all rows.
 */
public class PageImpl<T> extends ArrayList<T> implements Page<T> {

    private static final long serialVersionUID = 4915384707461286742L;

    private final Pageable pageable;
    private final long total;

    public PageImpl(List<T> content, Pageable pageable, long total) {
        super(content);
        this.pageable = pageable;
        this.total = total;
    }

    public Pageable getPageable() {
        return pageable;
    }

    public long getTotal() {
        return total;
    }

    public int getTotalPages() {
        int size = pageable.getPageSize();
        // Example: a total of 95 with size 10 gives ceil(9.5) = 10 pages. Size 0 returns 1 so
        // there is no division by zero. A total of 0 with a nonzero size gives 0.
        return size == 0 ? 1 : (int) Math.ceil((double) total / (double) size);
    }

    public long getTotalElements() {
        return total;
    }
}
