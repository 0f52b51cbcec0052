package net.dravevan.common.ui.widget;

import net.dravevan.common.ui.Css;

import org.vaadin.viritin.layouts.MCssLayout;

/**
 * Horizontal separator line; its look comes from the theme's separator-horizontal style.
 */
public class SeparatorHorizontal extends MCssLayout {

    public SeparatorHorizontal() {
        addStyleName(Css.SEPARATOR_HORIZONTAL);
    }
}
