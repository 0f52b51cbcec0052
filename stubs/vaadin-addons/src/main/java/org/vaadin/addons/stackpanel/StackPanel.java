// Stands in for the StackPanel add-on (org.vaadin.addons.stackpanel): makes a Panel collapsible by its caption. The
// standard widget set has no client part for it, so it works on the server: a click on the caption area of the panel
// toggles it, closing hides the panel content, and the caption icon shows the direction of the next toggle.
package org.vaadin.addons.stackpanel;

import com.vaadin.event.MouseEvents;
import com.vaadin.server.AbstractExtension;
import com.vaadin.server.Resource;
import com.vaadin.ui.Component;
import com.vaadin.ui.Panel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StackPanel extends AbstractExtension {

    /**
     * Height of the panel caption (Valo); clicks in it toggle the panel.
     */
    private static final int CAPTION_HEIGHT_PX = 38;

    public interface ToggleListener extends Serializable {
        void toggleClick(StackPanel source);
    }

    private final Panel panel;
    private final List<ToggleListener> toggleListeners = new ArrayList<>();
    private boolean open = true;
    private Resource toggleDownIcon;
    private Resource toggleUpIcon;

    protected StackPanel(Panel panel) {
        this.panel = panel;
        super.extend(panel);
        panel.addClickListener((MouseEvents.ClickListener) event -> {
            if (!open || event.getRelativeY() <= CAPTION_HEIGHT_PX) {
                toggle();
            }
        });
    }

    public static StackPanel extend(Panel panel) {
        return new StackPanel(panel);
    }

    public boolean isOpen() {
        return open;
    }

    public void open() {
        setOpen(true);
    }

    public void close() {
        setOpen(false);
    }

    private void toggle() {
        if (open) {
            close();
        } else {
            open();
        }
    }

    private void setOpen(boolean open) {
        this.open = open;
        showState();
        for (ToggleListener listener : new ArrayList<>(toggleListeners)) {
            listener.toggleClick(this);
        }
        // listeners may have just built the content
        showState();
    }

    private void showState() {
        Component content = panel.getContent();
        if (content != null) {
            content.setVisible(open);
        }
        Resource icon = open ? toggleUpIcon : toggleDownIcon;
        if (icon != null || toggleDownIcon != null || toggleUpIcon != null) {
            panel.setIcon(icon);
        }
    }

    /**
     * Icon shown while the panel is closed.
     */
    public void setToggleDownIcon(Resource icon) {
        this.toggleDownIcon = icon;
        showState();
    }

    /**
     * Icon shown while the panel is open.
     */
    public void setToggleUpIcon(Resource icon) {
        this.toggleUpIcon = icon;
        showState();
    }

    public void addToggleListener(ToggleListener listener) {
        toggleListeners.add(listener);
    }
}
