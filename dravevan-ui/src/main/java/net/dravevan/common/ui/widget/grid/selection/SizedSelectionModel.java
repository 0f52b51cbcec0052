/*
 * Grid selection model that keeps at most two rows selected and takes exactly one row per select
 * call, dropping the second selected row when a third arrives. A click toggles a row through the
 * listener the parent class registers. attach and detach add and remove the grid's CSS style
 * names.
 */
package net.dravevan.common.ui.widget.grid.selection;

import com.vaadin.ui.Grid;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SizedSelectionModel extends UpdatableMultiSelectionModel {

    /**
     * Example: with selection {A, B}, selecting C removes B, refreshes B's row whatever refresh
     * says, adds C, and fires one event from [A, B] to {A, C}; the call returns true.
     */
    @Override
    protected boolean select(Collection<?> itemIds, boolean refresh) {
        // This check sits before the try block, so its exception reaches the caller instead of
        // becoming false.
        if (itemIds.size() != 1) {
            // FIXME: prettify...
            throw new IllegalStateException("This selection model allow only single row can be selected at a time");
        }

        try {
            Object selectedItemId = itemIds.iterator().next();

            // Selecting a row that is already selected fires no event and returns false; only the
            // optional refresh runs.
            boolean selectionChange = !selection.contains(selectedItemId);

            if (selectionChange) {
                List<Object> oldSelection = new ArrayList<>(selection);

                if (selection.size() == 2) {
                    // at most two rows stay selected; the second one is replaced by the new row
                    Object toDeselect = oldSelection.get(1);
                    selection.remove(toDeselect);
                    getParentGrid().refreshRows(toDeselect);
                }

                selection.add(selectedItemId);

                fireSelectionEvent(oldSelection, selection);
            }

            if (refresh) {
                getParentGrid().refreshRows(selectedItemId);
            }

            return selectionChange;
        } catch (Exception ex) {
            // Any other failure is reported as no change.
            return false;
        }
    }

    @Override
    public void attach() {
        super.attach();

        // hide the selection column
        Grid grid = getParentGrid();
        // The three style names are added together here and removed together in detach, so the
        // grid's look follows whether this model is attached.
        grid.addStyleName("grid-selection-hide");

        grid.addStyleName("no-user-select");

        grid.addStyleName("grid-row-2nd-child-radius");
    }

    @Override
    public void detach() {
        // unhide selections
        Grid grid = getParentGrid();
        grid.removeStyleName("grid-selection-hide");

        grid.removeStyleName("no-user-select");

        grid.removeStyleName("grid-row-2nd-child-radius");

        super.detach();
    }

}
