/*
 * Checks that sorting a grid by a generated column that has the same name as a bean property
 * reaches the entity provider as a Spring Data sort on that property. The cell still shows the
 * generated text. The provider records every Pageable it is handed and answers with two fixed
 * entries.
 */
package net.dravevan.common.ui.widget.grid;

import com.vaadin.data.Container;
import com.vaadin.shared.data.sort.SortDirection;
import com.vaadin.ui.renderers.TextRenderer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.vaadin.viritin.grid.TypedPropertyValueGenerator;

import static org.junit.Assert.assertEquals;

public class GridWidgetTest {

    @Test
    public void generatedColumnOverABeanPropertySortsThroughTheProvider() {
        List<Pageable> requests = new ArrayList<>();
        // Returns the entry with 200 before the one with 100 on every call, so the rows appear in
        // the provider's order; size reports 2 for any search text.
        GridWidget<Entry> grid = new GridWidget<>(Entry.class, new EntityProvider<Entry>() {
            @Override
            public List<Entry> getEntities(String searchText, Pageable pageable) {
                // Each fetch the grid makes is recorded, so the test can inspect the request that
                // the sort caused.
                requests.add(pageable);
                return Arrays.asList(new Entry(200L), new Entry(100L));
            }

            @Override
            public int size(String searchText) {
                return 2;
            }
        });
        grid.addColumns(new ColumnSpec("createTime", "Date", new TextRenderer(), new TypedPropertyValueGenerator<>(
                Entry.class, String.class, entry -> "at " + entry.getCreateTime())));

        // as the Backups view sorts its grid by the creation time it shows formatted
        grid.withSort("createTime", SortDirection.DESCENDING);

        Container.Indexed container = grid.getGrid().getContainerDataSource();
        assertEquals("at 200", container.getContainerProperty(container.getIdByIndex(0), "createTime").getValue());
        // The last recorded request comes from the sort; its Sort must name the bean property, not
        // the generated text, with a descending direction.
        assertEquals(new Sort(Sort.Direction.DESC, "createTime"), requests.get(requests.size() - 1).getSort());
    }

    public static class Entry {
        private final Long createTime;

        Entry(Long createTime) {
            this.createTime = createTime;
        }

        public Long getCreateTime() {
            return createTime;
        }
    }
}
