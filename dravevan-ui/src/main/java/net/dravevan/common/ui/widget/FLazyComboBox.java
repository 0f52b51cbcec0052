/*
 * Lazy combo box that loads filtered pages and counts from an EntityProvider, sorted ascending by
 * the given properties. The constructor gives LazyComboBox two adapters built from the same
 * provider, page size and sort properties, one serving counts and one serving pages.
 */
package net.dravevan.common.ui.widget;

import java.util.List;

import net.dravevan.common.ui.widget.grid.EntityProvider;

import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.vaadin.viritin.fields.LazyComboBox;

/**
 * Enhanced LazyComboBox for user selected filtering
 *
 * @param <T> type of entity
 */
public class FLazyComboBox<T> extends LazyComboBox<T> {

    /**
     * Class for Adapter that is required for LazyComboBox
     *
     * @param <T> type of entity
     */
    private static class PagingAndCountingAdapter<T> implements LazyComboBox.FilterableCountProvider, LazyComboBox.FilterablePagingProvider<T> {

        private final EntityProvider<T> entityProvider;
        private final int pageSize;
        private final String[] properties;

        @Override
        public int size(String filterString) {
            // Counts the entities matching the filter text, so the combo box can size its list.
            return entityProvider.size(filterString);
        }

        @Override
        public List<T> findEntities(int firstRow, String filterString) {
            // The combo box asks by row offset while PageRequest takes a page index, so the offset
            // is divided by the page size. For example, firstRow 40 with pageSize 20 gives page 2,
            // and integer division also maps 45 to page 2. pageSize must be positive.
            PageRequest pageRequest = new PageRequest(firstRow / pageSize, pageSize, Sort.Direction.ASC, properties);
            return entityProvider.getEntities(filterString, pageRequest);
        }

        public PagingAndCountingAdapter(EntityProvider<T> entityProvider, int pageSize, String[] properties) {
            this.entityProvider = entityProvider;
            this.pageSize = pageSize;
            this.properties = properties;
        }
    }

    public FLazyComboBox(Class<T> clazz, EntityProvider<T> entityProvider, int pageSize, String... properties) {
        super(
                clazz,
                new PagingAndCountingAdapter<T>(entityProvider, pageSize, properties), // this is the PagingProvider
                new PagingAndCountingAdapter<T>(entityProvider, pageSize, properties), // and this is the CountProvider
                pageSize
        );
    }

}
