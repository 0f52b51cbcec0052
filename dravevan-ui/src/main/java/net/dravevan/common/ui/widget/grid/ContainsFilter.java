/*
 * Filters container items by whether a property's value, as text, contains the search text,
 * optionally ignoring case. A null value never passes.
 */
package net.dravevan.common.ui.widget.grid;

import com.vaadin.data.Container;
import com.vaadin.data.Item;

public class ContainsFilter implements Container.Filter {

    private final String propertyId;
    private final String searchText;

    private final boolean caseSensitive;

    @Override
    public boolean passesFilter(Object itemId, Item item) throws UnsupportedOperationException {
        final Object value = item.getItemProperty(propertyId).getValue();
        if (value == null){
            return false;
        } else {
            String colValue = value.toString();
            String searchText = this.searchText;
            if (!caseSensitive) {
                colValue = colValue.toLowerCase();
                searchText = searchText.toLowerCase();
            }
            return (colValue.contains(searchText));
        }
    }

    @Override
    public boolean appliesToProperty(Object propertyId) {
        // Only the configured property id is affected by this filter.
        return this.propertyId.equals(propertyId);
    }

    public ContainsFilter(String propertyId, String searchText, boolean caseSensitive) {
        this.propertyId = propertyId;
        this.searchText = searchText;
        this.caseSensitive = caseSensitive;
    }

}
