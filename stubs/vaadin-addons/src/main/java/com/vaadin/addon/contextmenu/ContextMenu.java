// Stands in for the Vaadin ContextMenu add-on's ContextMenu (com.vaadin.addon.contextmenu). The standard widget set has
// no client part for it, so the menu is built on the server: open(x, y) shows a small undecorated window at that
// position with one button per item; it closes when an item is chosen, on Escape or on a click elsewhere in the UI.
package com.vaadin.addon.contextmenu;

import com.vaadin.event.MouseEvents;
import com.vaadin.event.ShortcutAction;
import com.vaadin.server.AbstractExtension;
import com.vaadin.ui.AbstractComponent;
import com.vaadin.ui.Button;
import com.vaadin.ui.CssLayout;
import com.vaadin.ui.UI;
import com.vaadin.ui.Window;
import com.vaadin.ui.themes.ValoTheme;

import java.util.ArrayList;
import java.util.List;

public class ContextMenu extends AbstractExtension implements Menu {

    private final List<MenuItem> items = new ArrayList<>();
    private Window window;
    private UI openedIn;
    private MouseEvents.ClickListener outsideClickListener;

    /**
     * The menu is opened by calling open(x, y), e.g. from a click listener of the parent.
     */
    public ContextMenu(AbstractComponent parentComponent, boolean setAsMenuForParentComponent) {
        if (setAsMenuForParentComponent) {
            extend(parentComponent);
        }
    }

    @Override
    public MenuItem addItem(String caption, Command command) {
        MenuItem item = new MenuItem(caption, command);
        items.add(item);
        return item;
    }

    /**
     * Shows the menu with its top left corner at the given position (browser window coordinates); a negative
     * position (unknown) centres it.
     */
    public void open(int x, int y) {
        UI ui = getParent() != null && getParent().getUI() != null ? getParent().getUI() : UI.getCurrent();
        if (ui == null) {
            return;
        }
        close();

        CssLayout content = new CssLayout();
        content.addStyleName("context-menu-items");
        for (MenuItem item : items) {
            Button button = new Button(item.getText(), (Button.ClickListener) event -> {
                close();
                if (item.getCommand() != null) {
                    item.getCommand().menuSelected(item);
                }
            });
            button.addStyleName(ValoTheme.BUTTON_BORDERLESS);
            button.addStyleName(ValoTheme.BUTTON_SMALL);
            button.setWidth("100%");
            button.setEnabled(item.isEnabled());
            content.addComponent(button);
        }

        Window menuWindow = new Window(null, content);
        menuWindow.addStyleName("context-menu");
        menuWindow.setClosable(false);
        menuWindow.setResizable(false);
        menuWindow.setDraggable(false);
        menuWindow.addCloseShortcut(ShortcutAction.KeyCode.ESCAPE);
        if (x >= 0 && y >= 0) {
            menuWindow.setPosition(x, y);
        } else {
            menuWindow.center();
        }
        window = menuWindow;
        ui.addWindow(menuWindow);
        menuWindow.focus();

        // any later click closes the menu; the click that opened it (same position) is skipped
        openedIn = ui;
        outsideClickListener = event -> {
            if (event.getClientX() != x || event.getClientY() != y) {
                close();
            }
        };
        ui.addClickListener(outsideClickListener);
    }

    private void close() {
        if (openedIn != null) {
            openedIn.removeClickListener(outsideClickListener);
            openedIn = null;
            outsideClickListener = null;
        }
        if (window != null) {
            Window open = window;
            window = null;
            open.close();
        }
    }
}
