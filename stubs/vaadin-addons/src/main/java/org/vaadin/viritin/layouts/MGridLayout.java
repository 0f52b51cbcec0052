// Stands in for the Viritin add-on's MGridLayout (org.vaadin.viritin.layouts): a GridLayout with fluent helpers.
package org.vaadin.viritin.layouts;

import com.vaadin.ui.Component;
import com.vaadin.ui.GridLayout;

public class MGridLayout extends GridLayout {

    public MGridLayout(int columns, int rows) {
        super(columns, rows);
    }

    /**
     * Fills the next free cells in order.
     */
    public MGridLayout add(Component... components) {
        addComponents(components);
        return this;
    }

    public MGridLayout withMargin(boolean margin) {
        setMargin(margin);
        return this;
    }

    public MGridLayout withSpacing(boolean spacing) {
        setSpacing(spacing);
        return this;
    }
}
