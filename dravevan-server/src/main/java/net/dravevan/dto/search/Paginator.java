/*
 * Tracks paging over itemCount items split into pages of pageSize, where only the current page
 * index can change. Offset and page count derive from these, and the four navigation methods move
 * the index and report whether it moved.
 */
package net.dravevan.dto.search;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Object for backup search result pagination
 *
 */
@ToString
public class Paginator {

    @Getter
    private final long itemCount;

    @Getter
    @Setter
    private long currentPageIndex;

    @Getter
    private final long pageSize;

    /**
     * Page index times size, e.g. page 2 with size 10 starts at item 20.
     */
    public long getOffset() {
        if (this.currentPageIndex == 0L) {
            return 0L;
        }

        return this.currentPageIndex * this.pageSize;
    }

    /**
     * Rounds up: 25 items at 10 per page gives 3 pages; a page size of 0 yields 0, avoiding
     * division by zero.
     */
    public long getPageCount() {
        if (this.pageSize == 0L) {
            return 0L;
        }

        return this.itemCount % this.pageSize > 0L
            ? this.itemCount / this.pageSize + 1L
            : this.itemCount / this.pageSize;
    }

    public boolean atStart() {
        if (this.currentPageIndex > 0L) {
            this.currentPageIndex = 0L;
            return true;
        }

        return false;
    }

    public boolean nextPage() {
        if (this.currentPageIndex + 1L < getPageCount()) {
            this.currentPageIndex += 1L;
            return true;
        }
        return false;
    }

    public boolean prevPage() {
        if (this.currentPageIndex > 0L) {
            this.currentPageIndex -= 1L;
            return true;
        }

        return false;
    }

    /**
     * With no pages maxPageIndex is -1, so the index stays put and this returns false.
     */
    public boolean atEnd() {
        final long maxPageIndex = getPageCount() - 1L;
        if (this.currentPageIndex < maxPageIndex) {
            this.currentPageIndex = maxPageIndex;
            return true;
        }

        return false;
    }

    @Builder(toBuilder = true)
    Paginator(long itemCount, long currentPageIndex, long pageSize) {
        this.itemCount = itemCount;
        this.currentPageIndex = currentPageIndex;
        this.pageSize = pageSize;
    }
}
