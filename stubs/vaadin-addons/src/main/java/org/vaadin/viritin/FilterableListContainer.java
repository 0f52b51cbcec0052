// Stands in for the Viritin add-on's FilterableListContainer (org.vaadin.viritin): a ListContainer that shows only
// the beans passing all its container filters.
package org.vaadin.viritin;

import com.vaadin.data.Container;
import com.vaadin.data.util.filter.UnsupportedFilterException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class FilterableListContainer<T> extends ListContainer<T> implements Container.Filterable {

    private final Set<Filter> filters = new LinkedHashSet<>();
    private List<T> filteredItems;

    public FilterableListContainer(Class<T> type) {
        super(type);
    }

    @Override
    protected List<T> getVisibleItems() {
        if (filters.isEmpty()) {
            return getBackingList();
        }
        if (filteredItems == null) {
            List<T> passing = new ArrayList<>();
            for (T bean : getBackingList()) {
                if (passesFilters(bean)) {
                    passing.add(bean);
                }
            }
            filteredItems = passing;
        }
        return filteredItems;
    }

    private boolean passesFilters(T bean) {
        for (Filter filter : filters) {
            if (!filter.passesFilter(bean, getItem(bean))) {
                return false;
            }
        }
        return true;
    }

    /**
     * All beans, those hidden by the filters included.
     */
    public List<T> getUnfilteredItemIds() {
        return getBackingList();
    }

    @Override
    public void fireItemSetChange() {
        // the backing list or the filters changed
        filteredItems = null;
        super.fireItemSetChange();
    }

    @Override
    public void addContainerFilter(Filter filter) throws UnsupportedFilterException {
        filters.add(filter);
        fireItemSetChange();
    }

    @Override
    public void removeContainerFilter(Filter filter) {
        if (filters.remove(filter)) {
            fireItemSetChange();
        }
    }

    @Override
    public void removeAllContainerFilters() {
        if (!filters.isEmpty()) {
            filters.clear();
            fireItemSetChange();
        }
    }

    @Override
    public Collection<Filter> getContainerFilters() {
        return Collections.unmodifiableCollection(filters);
    }
}
