// Stands in for the Viritin add-on's MGrid (org.vaadin.viritin.grid): a Grid over beans of one type, in memory or
// loaded lazily page by page from providers.
package org.vaadin.viritin.grid;

import com.vaadin.data.Container;
import com.vaadin.ui.Grid;

import java.util.ArrayList;
import java.util.List;

import org.vaadin.viritin.LazyList;
import org.vaadin.viritin.ListContainer;
import org.vaadin.viritin.SortableLazyList;

public class MGrid<T> extends Grid {

    private Class<T> type;

    public MGrid() {
    }

    public MGrid(Class<T> type) {
        this.type = type;
        setContainerDataSource(new ListContainer<>(type));
    }

    /**
     * Shows the beans the providers return: a ListContainer over a SortableLazyList; Grid's sort requests reach the
     * paging provider as (ascending, property).
     */
    public MGrid<T> lazyLoadFrom(SortableLazyList.SortablePagingProvider<T> pagingProvider,
                                 LazyList.CountProvider countProvider, int pageSize) {
        ListContainer<T> container = new ListContainer<>(type);
        container.setCollection(new SortableLazyList<>(pagingProvider, countProvider, pageSize));
        setContainerDataSource(container);
        return this;
    }

    @SuppressWarnings("unchecked")
    public List<T> getSelectedRowsWithType() {
        return new ArrayList<>((java.util.Collection<T>) (java.util.Collection<?>) getSelectedRows());
    }

    /**
     * Re-renders all rows (e.g. after the beans changed).
     */
    public void refreshVisibleRows() {
        refreshAllRows();
    }

    /**
     * Without item ids, all data is fetched again: a lazy list reloads its size and pages.
     */
    @Override
    public void refreshRows(Object... itemIds) {
        Container.Indexed container = getContainerDataSource();
        if (itemIds.length == 0 && container instanceof ListContainer) {
            ((ListContainer<?>) container).fireItemSetChange();
        } else {
            super.refreshRows(itemIds);
        }
    }
}
