// Stands in for the Viritin add-on's LazyComboBox (org.vaadin.viritin.fields): a ComboBox whose options are fetched
// page by page from providers, for the filter typed into it.
package org.vaadin.viritin.fields;

import com.vaadin.shared.ui.combobox.FilteringMode;
import com.vaadin.ui.ComboBox;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class LazyComboBox<T> extends ComboBox {

    /**
     * Most pages loaded for one filter.
     */
    private static final int MAX_PAGES = 10;

    public interface FilterablePagingProvider<T> extends Serializable {
        List<T> findEntities(int firstRow, String filter);
    }

    public interface FilterableCountProvider extends Serializable {
        int size(String filter);
    }

    private final Class<T> type;
    private final FilterablePagingProvider<T> pagingProvider;
    private final FilterableCountProvider countProvider;
    private String loadedFilter;

    public LazyComboBox(Class<T> type, FilterablePagingProvider<T> pagingProvider,
                        FilterableCountProvider countProvider, int pageLength) {
        this.type = type;
        this.pagingProvider = pagingProvider;
        this.countProvider = countProvider;
        setPageLength(pageLength);
        // the providers filter, the options shown are not filtered again
        setFilteringMode(FilteringMode.OFF);
        setImmediate(true);
    }

    @Override
    public Class<? extends T> getType() {
        return type;
    }

    @Override
    public void attach() {
        super.attach();
        if (loadedFilter == null) {
            loadOptions("");
        }
    }

    @Override
    public void changeVariables(Object source, Map<String, Object> variables) {
        if (variables.containsKey("filter")) {
            String filter = (String) variables.get("filter");
            loadOptions(filter == null ? "" : filter);
        }
        super.changeVariables(source, variables);
    }

    private void loadOptions(String filter) {
        if (Objects.equals(filter, loadedFilter)) {
            return;
        }
        loadedFilter = filter;

        // Loads at most ten pages per filter up front, so options past that count never appear in
        // this stub, unlike Viritin's LazyComboBox, which fetches further pages lazily as the user
        // pages through the list.
        int size = Math.min(countProvider.size(filter), Math.max(getPageLength(), 1) * MAX_PAGES);
        List<T> options = new ArrayList<>();
        while (options.size() < size) {
            List<T> page = pagingProvider.findEntities(options.size(), filter);
            if (page == null || page.isEmpty()) {
                break;
            }
            options.addAll(page);
        }

        // the selected entity stays an option, so the selection survives a new filter
        Object selected = getValue();
        for (Object itemId : new ArrayList<>(getItemIds())) {
            if (!itemId.equals(selected)) {
                removeItem(itemId);
            }
        }
        for (T option : options) {
            if (!option.equals(selected)) {
                addItem(option);
            }
        }
    }
}
