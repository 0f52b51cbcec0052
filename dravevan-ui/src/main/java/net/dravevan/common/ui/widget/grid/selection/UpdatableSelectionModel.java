/*
 * Grid selection model whose selected ids can be set directly, by one id or by a list.
 */
package net.dravevan.common.ui.widget.grid.selection;

import com.vaadin.ui.Grid;

import java.util.List;

public interface UpdatableSelectionModel extends Grid.SelectionModel {

    void update(Object itemId);

    void update(List<Object> itemIds);

}
