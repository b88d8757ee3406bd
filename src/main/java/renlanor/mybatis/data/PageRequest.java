/*
 * Holds one page request: its page number and size, and the first and last row of that page, both
 * counted from 1. A start or end that is null is derived from page and size. Page and size must be
 * non-null because they are unboxed to int.
 */
package renlanor.mybatis.data;

/**
 * Basic {@link Pageable}: a start or end that is not given follows from page and size.
 */
public class PageRequest implements Pageable {

    private final int page;
    private final int size;
    private final int start;
    private final int end;
    private Boolean manualQuery = Boolean.FALSE;

    public PageRequest(Integer page, Integer size, Integer start, Integer end) {
        this.page = page;
        this.size = size;
        // Example: page 3 with size 10 gives start (3 - 1) * 10 + 1 = 21 and end 3 * 10 = 30.
        this.start = start != null ? start : (page - 1) * size + 1;
        this.end = end != null ? end : page * size;
    }

    public int getPageNumber() {
        return page;
    }

    public int getPageSize() {
        return size;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public Boolean getManualQuery() {
        return manualQuery;
    }

    public void setManualQuery(Boolean manualQuery) {
        this.manualQuery = manualQuery;
    }
}
