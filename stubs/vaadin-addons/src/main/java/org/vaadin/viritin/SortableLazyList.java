// Stands in for the Viritin add-on's SortableLazyList (org.vaadin.viritin): a LazyList whose pages are requested
// with the current sort (ascending flag and property name, null for the provider's default order).
package org.vaadin.viritin;

import java.io.Serializable;
import java.util.List;

public class SortableLazyList<T> extends LazyList<T> {

    public interface SortablePagingProvider<T> extends Serializable {
        List<T> findEntities(int firstRow, boolean sortAscending, String property);
    }

    public interface SortableEntityProvider<T> extends SortablePagingProvider<T>, LazyList.CountProvider {
    }

    private final SortablePagingProvider<T> pagingProvider;
    private boolean sortAscending = true;
    private String sortProperty;

    public SortableLazyList(SortablePagingProvider<T> pagingProvider, CountProvider countProvider, int pageSize) {
        super(countProvider, pageSize);
        this.pagingProvider = pagingProvider;
    }

    @Override
    protected List<T> findEntities(int firstRow) {
        return pagingProvider.findEntities(firstRow, sortAscending, sortProperty);
    }

    void sort(boolean ascending, String property) {
        this.sortAscending = ascending;
        this.sortProperty = property;
        reset();
    }
}
