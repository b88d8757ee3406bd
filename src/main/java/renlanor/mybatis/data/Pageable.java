package renlanor.mybatis.data;

/**
 * Pagination information: page numbers count from 1, rows from 1.
 */
public interface Pageable {
    int getPageNumber();

    int getPageSize();

    /**
     * @return the first row of the page
     */
    int getStart();

    /**
     * @return the last row of the page
     */
    int getEnd();

    Boolean getManualQuery();

    void setManualQuery(Boolean manualQuery);
}
