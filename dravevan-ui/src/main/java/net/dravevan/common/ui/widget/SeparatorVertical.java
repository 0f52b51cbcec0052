package net.dravevan.common.ui.widget;

import net.dravevan.common.ui.Css;

import org.vaadin.viritin.layouts.MCssLayout;

/**
 * Vertical separator line; its look comes from the theme's separator-vertical style.
 */
public class SeparatorVertical extends MCssLayout {

    public SeparatorVertical() {
        addStyleName(Css.SEPARATOR_VERTICAL);
    }
}
