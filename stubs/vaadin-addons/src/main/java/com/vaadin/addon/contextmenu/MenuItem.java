// Stands in for the Vaadin ContextMenu add-on's MenuItem (com.vaadin.addon.contextmenu): one entry of a context menu.
package com.vaadin.addon.contextmenu;

import java.io.Serializable;

public class MenuItem implements Serializable {

    private final String text;
    private final Menu.Command command;
    private boolean enabled = true;

    MenuItem(String text, Menu.Command command) {
        this.text = text;
        this.command = command;
    }

    public String getText() {
        return text;
    }

    public Menu.Command getCommand() {
        return command;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public MenuItem setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }
}
