// Stands in for the Vaadin ContextMenu add-on's Menu (com.vaadin.addon.contextmenu): something items are added to.
package com.vaadin.addon.contextmenu;

import java.io.Serializable;

public interface Menu extends Serializable {

    /**
     * Runs when its menu item is selected.
     */
    interface Command extends Serializable {
        void menuSelected(MenuItem selectedItem);
    }

    MenuItem addItem(String caption, Command command);
}
