/*
 * Display that places a menu component beside the shared view panel in a full-size horizontal
 * layout without spacing, styled menu-display.
 */
package net.dravevan.common.ui.components;

import com.vaadin.ui.Component;
import com.vaadin.ui.SingleComponentContainer;
import com.vaadin.ui.UI;

import org.vaadin.viritin.layouts.MHorizontalLayout;

public class MenuViewDisplay extends AbstractViewDisplay {

    private final MHorizontalLayout horizontalLayout;

    public MenuViewDisplay(UI ui, SingleComponentContainer parent, Component menu) {
        super(ui, parent);
        // The expand ratio of 1 on the view panel is the only ratio set, so the panel takes all
        // the width the menu does not use.
        horizontalLayout =
                new MHorizontalLayout()
                        .add(menu).withFullWidth().withFullHeight()
                        .withSpacing(false)
                        .add(getViewContainer())
                        .withExpand(getViewContainer(), 1f);
    }

    @Override
    Component getDisplayLayoutSkeleton() {
        return horizontalLayout;
    }

    @Override
    String getStyle() {
        return "menu-display";
    }
}
