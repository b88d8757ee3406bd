package renlanor.mybatis.data;

import java.util.List;

/**
 * Page is a sub-list of a list of objects.
 * <p>
 * Accessing data for current page.
 * </p>
 */
public interface Page<T> extends Slice<T>, List<T> {
    /**
     * Returns the number of totalPages.
     * 
     * @return the number of totalPages.
     */
    int getTotalPages();

    /**
     * Returns the total number of elements.
     * 
     * @return the total number of elements
     */
    long getTotalElements();
}
