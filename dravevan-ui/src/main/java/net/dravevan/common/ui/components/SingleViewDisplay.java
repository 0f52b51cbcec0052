/*
 * Display with no surrounding layout: the shared view panel itself is the skeleton put into the
 * parent, styled single-display.
 */
package net.dravevan.common.ui.components;

import com.vaadin.ui.Component;
import com.vaadin.ui.SingleComponentContainer;
import com.vaadin.ui.UI;

public class SingleViewDisplay extends AbstractViewDisplay {

    public SingleViewDisplay(UI ui, SingleComponentContainer parent) {
        super(ui, parent);
    }

    @Override
    Component getDisplayLayoutSkeleton() {
        return getViewContainer();
    }

    @Override
    String getStyle() {
        return "single-display";
    }

}
