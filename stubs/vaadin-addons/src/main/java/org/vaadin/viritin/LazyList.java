// Stands in for the Viritin add-on's LazyList (org.vaadin.viritin): a list that loads its elements page by page from
// a provider when they are read. The loaded pages are kept in the field "pages" (read reflectively by the UI code,
// which replaces entities inside them), the size is asked from a CountProvider once until the list is reset.
package org.vaadin.viritin;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public abstract class LazyList<T> extends AbstractList<T> implements Serializable {

    /**
     * Most pages kept in memory; the page loaded first is dropped first.
     */
    private static final int MAX_LOADED_PAGES = 20;

    public interface CountProvider extends Serializable {
        int size();
    }

    private final List<List<T>> pages = new ArrayList<>();
    private final List<Integer> pageNumbers = new ArrayList<>();
    private final CountProvider countProvider;
    private final int pageSize;
    private Integer cachedSize;

    protected LazyList(CountProvider countProvider, int pageSize) {
        this.countProvider = countProvider;
        this.pageSize = pageSize;
    }

    /**
     * Loads the page starting at firstRow (always a multiple of the page size).
     */
    protected abstract List<T> findEntities(int firstRow);

    public int getPageSize() {
        return pageSize;
    }

    /**
     * Returns null for an index the provider has no entity for (the data shrank since the size was read).
     */
    @Override
    public T get(int index) {
        if (index < 0) {
            throw new IndexOutOfBoundsException("Index: " + index);
        }
        List<T> page = getPage(index / pageSize);
        int indexInPage = index % pageSize;
        return indexInPage < page.size() ? page.get(indexInPage) : null;
    }

    private List<T> getPage(int pageNumber) {
        int position = pageNumbers.indexOf(pageNumber);
        if (position >= 0) {
            return pages.get(position);
        }
        List<T> found = findEntities(pageNumber * pageSize);
        // a modifiable copy: entities are replaced in place by the UI code
        List<T> page = found == null ? new ArrayList<>() : new ArrayList<>(found);
        if (pages.size() >= MAX_LOADED_PAGES) {
            pages.remove(0);
            pageNumbers.remove(0);
        }
        pages.add(page);
        pageNumbers.add(pageNumber);
        return page;
    }

    @Override
    public int size() {
        if (cachedSize == null) {
            cachedSize = countProvider.size();
        }
        return cachedSize;
    }

    /**
     * Looks only through the pages loaded so far (loading all of them just to find one entity would defeat the
     * laziness); -1 if the element is not among them.
     */
    @Override
    public int indexOf(Object o) {
        for (int i = 0; i < pages.size(); i++) {
            int indexInPage = pages.get(i).indexOf(o);
            if (indexInPage >= 0) {
                return pageNumbers.get(i) * pageSize + indexInPage;
            }
        }
        return -1;
    }

    @Override
    public int lastIndexOf(Object o) {
        return indexOf(o);
    }

    @Override
    public boolean contains(Object o) {
        return indexOf(o) >= 0;
    }

    /**
     * Drops the loaded pages and the size, so both are read again from the providers.
     */
    void reset() {
        pages.clear();
        pageNumbers.clear();
        cachedSize = null;
    }
}
