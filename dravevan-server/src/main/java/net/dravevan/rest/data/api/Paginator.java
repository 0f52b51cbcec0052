/*
 * Immutable paging metadata returned with an entity list. The constructor sets all three values,
 * and only the getters and toString read them.
 */
package net.dravevan.rest.data.api;

/**
 * Paging of an entity list response: total element count, zero-based page number and page size.
 */
public class Paginator {
    private final long totalElements;
    private final int pageNumber;
    private final int pageSize;

    public Paginator(long totalElements, int pageNumber, int pageSize) {
        this.totalElements = totalElements;
        // Page numbers start at zero, so with a page size of 20, page number 2 covers elements 41
        // to 60.
        this.pageNumber = pageNumber;
        this.pageSize = pageSize;
    }

    public long getTotalElements() {
        return this.totalElements;
    }

    public int getPageNumber() {
        return this.pageNumber;
    }

    public int getPageSize() {
        return this.pageSize;
    }

    public String toString() {
        return "Paginator(totalElements=" + this.totalElements + ", pageNumber=" + this.pageNumber + ", pageSize=" + this.pageSize + ")";
    }
}
