/*
 * Loads entities lazily, one page per request, into a grid, and can swap single rows in place
 * without reloading everything. The given provider is wrapped in an inner adapter that turns row
 * offsets into page requests carrying the current search text. getGrid creates the grid once and
 * then reads private internals by reflection: the data extension, its active-item map, both
 * key-mapper maps and the lazy list's loaded pages. intercept must run again whenever the grid
 * changes internally, because updateRow writes the new entity straight into those structures.
 */
package net.dravevan.common.ui.widget.grid;

import com.vaadin.server.KeyMapper;
import com.vaadin.server.communication.data.RpcDataProviderExtension;
import com.vaadin.ui.Grid;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.widget.grid.selection.UpdatableSelectionModel;

import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.vaadin.viritin.LazyList;
import org.vaadin.viritin.ListContainer;
import org.vaadin.viritin.SortableLazyList;
import org.vaadin.viritin.grid.MGrid;

public class GridWidget<T> extends AbstractGridWidget<T> {

    /**
     * Reflective handles looked up once per class; intercept reads the grid's private state
     * through them.
     */
    private static final Field RPC_DATA_PROVIDER_EXTENSION_FIELD = UiUtils.findField(Grid.class, "datasourceExtension");
    private static final Field ACTIVE_ITEM_HANDLER_FIELD = UiUtils.findField(RpcDataProviderExtension.class, "activeItemHandler");
    /**
     * The active-item map is looked up on the declared type of the handler field, since that
     * handler's class is not named here.
     */
    private static final Field ACTIVE_ITEM_MAP_FIELD = UiUtils.findField(ACTIVE_ITEM_HANDLER_FIELD.getType(), "activeItemMap");

    private static final Field OBJECT_KEY_MAP_FIELD = UiUtils.findField(KeyMapper.class, "objectKeyMap");
    private static final Field KEY_OBJECT_MAP_FIELD = UiUtils.findField(KeyMapper.class, "keyObjectMap");

    private static final Field LIST_CONTAINER_BACKING_LIST_FIELD = UiUtils.findField(ListContainer.class, "backingList");
    private static final Field LAZY_LIST_PAGES_FIELD = UiUtils.findField(LazyList.class, "pages");

    /**
     * Cached references into one grid instance's internals, valid only until intercept replaces
     * them.
     */
    private Map<Object, Object> backingActiveItemMap;
    private HashMap<Object, Object> objectKeyMap;
    private HashMap<Object, Object> keyObjectMap;
    private RpcDataProviderExtension backingRpcDataProviderExtension;
    private List<List<T>> containerBackingList;

    /**
     * One size drives both the grid's lazy loading and the page arithmetic in findEntities, so the
     * two stay aligned.
     */
    private final int DEFAULT_PAGE_SIZE = 50;

    private final Class<T> clazz;
    private final InternalEntityProvider entityProvider;
    private final EntityProvider<T> rawEntityProvider;
    private MGrid<T> grid;

    public GridWidget(Class<T> clazz, EntityProvider<T> entityProvider) {
        this.clazz = clazz;
        this.rawEntityProvider = entityProvider;
        this.entityProvider = new InternalEntityProvider(DEFAULT_PAGE_SIZE, entityProvider);

        build();
    }

    @Override
    protected MGrid<T> getGrid() {
        if (this.grid == null) {
            // The adapter serves as both the paging source and the row-count source.
            this.grid = new MGrid<>(clazz)
                    .lazyLoadFrom(entityProvider, entityProvider, DEFAULT_PAGE_SIZE);

            // Run at once so updateRow has live handles before any row is replaced.
            intercept(this.grid);
        }
        return this.grid;
    }

    /**
     * Intercept to get "backing" fields, used for entity updates won't invoke any listeners
     */
    private void intercept(final MGrid<T> grid) {
        try {
            this.backingRpcDataProviderExtension = (RpcDataProviderExtension) RPC_DATA_PROVIDER_EXTENSION_FIELD.get(grid);
            // The active-item map sits inside the extension's activeItemHandler, so it takes two
            // reflective reads.
            this.backingActiveItemMap = (Map<Object, Object>) ACTIVE_ITEM_MAP_FIELD.get(ACTIVE_ITEM_HANDLER_FIELD.get(this.backingRpcDataProviderExtension));
            this.objectKeyMap = (HashMap<Object, Object>) OBJECT_KEY_MAP_FIELD.get(this.backingRpcDataProviderExtension.getKeyMapper());
            this.keyObjectMap = (HashMap<Object, Object>) KEY_OBJECT_MAP_FIELD.get(this.backingRpcDataProviderExtension.getKeyMapper());
            // The container's backing list is a lazy list, and its pages field holds the pages
            // loaded so far.
            this.containerBackingList = (List<List<T>>) LAZY_LIST_PAGES_FIELD.get(LIST_CONTAINER_BACKING_LIST_FIELD.get(grid.getContainerDataSource()));

        } catch (Exception e) {
            throw new RuntimeException("Error accessing Grid fields");
        }
    }

    @Override
    protected void afterGridInternalChange() {
        // An internal change can replace the extension or container, so the cached handles are
        // read again.
        intercept(this.grid);
    }

    @Override
    public void search(final String searchText) {
        if (this.getSearchField() != null) {
            // Stored before the refresh so the next findEntities and size calls filter by the new
            // text.
            this.entityProvider.searchText = searchText;

            this.getSearchField().setValue(searchText);

            // This calls the grid's own refresh, not the overridden refreshRows below, so the key
            // mapper is not cleared here.
            this.grid.refreshRows();
        }
    }

    /**
     * Returns the caller's provider, not the paging adapter.
     */
    public EntityProvider<T> getEntityProvider() {
        return this.rawEntityProvider;
    }

    @Override
    protected Class<T> getItemClass() {
        return this.clazz;
    }

    public Grid.Column getColumn(final Object propertyId) {
        return this.grid.getColumn(propertyId);
    }

    public void updateRow(final T entity) {
        // Further replacement runs only when UiUtils.replace reports true for the active-item map;
        // otherwise the method does nothing.
        if (UiUtils.replace(entity, this.backingActiveItemMap)) {
            UiUtils.replace(entity, this.objectKeyMap);
            // The argument order is swapped for the key-to-object map.
            UiUtils.replace(this.keyObjectMap, entity);

            // getSelectionModel throws IllegalStateException unless the grid uses an
            // UpdatableSelectionModel.
            this.getSelectionModel().update(entity);

            this.backingRpcDataProviderExtension.updateRowData(entity);

            // Each loaded page is also updated, with every element equal to the entity swapped for
            // the new instance, so later reads from the container see it.
            for (List<T> list : this.containerBackingList) {
                list.replaceAll(e -> e.equals(entity) ? entity : e);
            }

        }
    }

    @Override
    public void refreshRows() {
        // reset the KeyMapper before the rows are refreshed
        this.backingRpcDataProviderExtension.getKeyMapper().removeAll();

        super.refreshRows();
    }

    /**
     * Each entity goes through updateRow, so entities that are not active rows are skipped without
     * error.
     */
    public void updateRows(Collection<T> entities) {
        for (T entity : entities) {
            updateRow(entity);
        }
    }

    public UpdatableSelectionModel getSelectionModel() {

        if (!(this.grid.getSelectionModel() instanceof UpdatableSelectionModel)) {
            throw new IllegalStateException("Only UpdatableSelectionModel types allowed with this grid");
        }


        return (UpdatableSelectionModel) this.grid.getSelectionModel();
    }

    public void recalculateColumnsWidth() {
        this.grid.recalculateColumnWidths();
    }

    /**
     * Adapts the lazy list's offset-based calls to page requests on the wrapped provider.
     */
    private class InternalEntityProvider implements SortableLazyList.SortableEntityProvider<T> {

        private final int pageSize;
        private final EntityProvider<T> ep;
        /**
         * Written by the outer search method; it stays null until a search runs and is passed to
         * the provider as it is.
         */
        private String searchText;

        @Override
        public List<T> findEntities(final int firstRow, final boolean sortAscending, final String property) {
            final String[] props;
            // With no sort property, rows are ordered by "id".
            if (property == null) {
                props = new String[]{"id"};
            } else {
                props = new String[]{property};
            }

            // The page index comes from integer division, for example firstRow 120 with pageSize
            // 50 gives page 2, covering rows 100 to 149.
            PageRequest request = new PageRequest(
                    firstRow / this.pageSize,
                    this.pageSize,
                    sortAscending == true ? Sort.Direction.ASC : Sort.Direction.DESC,
                    props);

            return this.ep.getEntities(this.searchText, request);
        }

        @Override
        public int size() {
            // The count uses the same search text, so the total matches the filtered pages.
            return this.ep.size(this.searchText);
        }

        public InternalEntityProvider(final int pageSize, final EntityProvider<T> ep) {
            this.pageSize = pageSize;
            this.ep = ep;
        }
    }

}
