/*
 * Single-selection Grid model whose selection can be set through update. The one-id form wraps the
 * id and routes it through the list form. select reports any failure as false.
 */
package net.dravevan.common.ui.widget.grid.selection;

import com.vaadin.ui.Grid;

import java.util.ArrayList;
import java.util.List;

import net.dravevan.common.ui.UiUtils;

public class UpdatableSingleSelectionModel extends Grid.SingleSelectionModel implements UpdatableSelectionModel {

    @Override
    public void update(Object itemId) {
        List<Object> items = new ArrayList<>(1);
        items.add(itemId);

        update(items);
    }

    @Override
    public void update(List<Object> itemIds) {
        UiUtils.replace(selection, itemIds);
    }

    @Override
    protected boolean select(Object itemId, boolean refresh) {
        try {
            // Exceptions from the parent select do not propagate; false tells the caller the
            // selection did not change.
            return super.select(itemId, refresh);
        } catch (Exception ex) {
            return false;
        }
    }

}
