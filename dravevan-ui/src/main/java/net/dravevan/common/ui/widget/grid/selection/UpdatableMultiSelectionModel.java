/*
 * Multi-selection model for a Grid in which a single click toggles a row and double clicks are
 * ignored. The selection can also be set directly through update. attach registers the click
 * listener and detach removes it. select turns any exception into a false result.
 */
package net.dravevan.common.ui.widget.grid.selection;

import com.vaadin.event.ItemClickEvent;
import com.vaadin.ui.Grid;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.dravevan.common.ui.UiUtils;

public class UpdatableMultiSelectionModel extends Grid.MultiSelectionModel implements UpdatableSelectionModel {

    /**
     * The intersection cast makes the lambda serializable, so it can be stored with the component.
     * Clicks that carry no item id are ignored.
     */
    private final ItemClickEvent.ItemClickListener clickListener = (ItemClickEvent.ItemClickListener & Serializable) event -> {
        if (event.isDoubleClick()) {
            return;
        }

        Object itemId = event.getItemId();

        if (itemId != null) {
            if (isSelected(itemId)) {
                // toggle selected -> deselect...
                deselect(Collections.singleton(itemId));
            } else {
                // toggle selected -> select...
                select(Collections.singleton(itemId));
            }
        }
    };

    @Override
    public void update(Object itemId) {
        // Wraps the single id in a one-element list so both overloads share one path.
        List<Object> items = new ArrayList<>(1);
        items.add(itemId);

        update(items);
    }

    @Override
    protected boolean select(Collection<?> itemIds, boolean refresh) throws IllegalArgumentException {
        try {
            // Any exception from the parent, including IllegalArgumentException, yields false, so
            // a failed click leaves the grid unchanged without an error.
            return super.select(itemIds, refresh);
        } catch (Exception ex) {
            return false;
        }
    }

    @Override
    public void update(List<Object> itemIds) {
        // Passes the live selection set and the ids to UiUtils.replace; this method itself fires
        // no selection event.
        UiUtils.replace(selection, itemIds);
    }

    @Override
    public void attach() {
        super.attach();
        getParentGrid().addItemClickListener(clickListener);
    }

    @Override
    public void detach() {
        // Runs before super.detach(), the reverse of the order in attach.
        getParentGrid().removeItemClickListener(clickListener);
        super.detach();
    }

}
