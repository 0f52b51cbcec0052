/*
 * Base vertical layout for widgets that carry a Role, which the constructor sets and setRole can
 * replace later; each subclass supplies build(), and noPermission() gives a fixed HTML label to
 * show when access is lacking.
 */
package net.dravevan.ui.widget;

import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.Component;

import net.dravevan.schema.Role;

import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MVerticalLayout;

public abstract class AbstractWidget extends MVerticalLayout {
    private static final long serialVersionUID = -6293144704633012808L;

    private Role role;

    public AbstractWidget(Role role) {
        this.role = role;
    }

    public void setRole(Role role) {
        this.role = role;
    }

    public abstract void build();


    /**
     * Builds a new label on each call, rendered as HTML in the large-font style.
     */
    protected Component noPermission() {
        return new MLabel("<span>Sorry, you don't have access to this settings</span>").withStyleName("font-large").withContentMode(ContentMode.HTML);

    }

    public Role getRole() {
        return role;
    }
}
