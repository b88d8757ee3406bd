package renlanor.mybatis.data;

/**
 * Slice is a part of a list of objects, cut by a {@link Pageable}.
 */
public interface Slice<T> {
    /**
     * Returns the page request that cut this slice.
     * 
     * @return the page request
     */
    Pageable getPageable();
}
