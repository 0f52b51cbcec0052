/*
 * Keeps all entities in a filterable in-memory container behind a grid, so adding, removing and
 * searching need no backing service. A search replaces any earlier filter with one OR filter that
 * has a ContainsFilter for each configured property. The varargs addSearchField must be called
 * before a search runs, or search throws.
 */
package net.dravevan.common.ui.widget.grid;

import com.vaadin.data.Container;
import com.vaadin.data.util.filter.Or;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.vaadin.viritin.FilterableListContainer;
import org.vaadin.viritin.grid.MGrid;

public class InMemoryGridWidget<T> extends AbstractGridWidget<T> {

    private final Class<T> clazz;
    private FilterableListContainer<T> entityContainer;
    private MGrid<T> grid;
    private Set<String> searchableProperties;

    public InMemoryGridWidget(Class<T> clazz) {
        this.clazz = clazz;

        build();
    }

    @Override
    protected MGrid<T> getGrid() {
        if (grid == null) {
            this.entityContainer = new FilterableListContainer<>(clazz);
            this.grid = new MGrid<>();
            this.grid.setContainerDataSource(this.entityContainer);
        }
        return this.grid;
    }

    public void addSearchField(String... searchableProperties) {
        super.addSearchField();

        // The properties go into a set, so duplicates collapse.
        this.searchableProperties = new HashSet<>(Arrays.asList(searchableProperties));
    }

    @Override
    protected void search(final String searchText) {

        if (this.searchableProperties == null) {
            throw new IllegalStateException("Search field added to grid without searchable properties,use addSearchField(String... searchableProperties) method.");
        }

        // Null or empty text clears the filters and shows every entity.
        if (searchText == null || searchText.isEmpty()) {
            this.entityContainer.removeAllContainerFilters();
            return;
        }

        // The previous filter is removed first so successive searches do not stack.
        this.entityContainer.removeAllContainerFilters();

        Set<Container.Filter> filters = new HashSet<>(this.searchableProperties.size());

        for (String searchProperty : this.searchableProperties) {
            filters.add(new ContainsFilter(searchProperty, searchText, false));
        }

        // A row is shown if any property matches; for example, with properties name and email and
        // the text "ann", a row whose email contains it is shown even if its name does not.
        Or or = new Or(filters.toArray(new Container.Filter[0]));

        this.entityContainer.addContainerFilter(or);
    }

    @Override
    protected Class<T> getItemClass() {
        return clazz;
    }

    public void addEntity(final T entity) {
        this.entityContainer.addItem(entity);
        this.grid.refreshVisibleRows();
    }

    public void addEntities(final Collection<T> entities) {
        for (T entity : entities) {
            this.addEntity(entity);
        }
    }

    public void removeEntity(final T entity) {
        this.entityContainer.removeItem(entity);

        // The whole selection is cleared, not only the removed entity.
        this.grid.getSelectionModel().reset();

        this.grid.refreshVisibleRows();
    }

    public void removeEntities(final Collection<T> entities) {
        for (T entity : entities) {
            this.removeEntity(entity);
        }
    }

    public void removeAllEntities() {
        this.entityContainer.removeAllItems();

        this.grid.refreshRows();
    }

    public List<T> getAllEntities() {
        // Includes entities hidden by the current search filter.
        return this.entityContainer.getUnfilteredItemIds();
    }
}
