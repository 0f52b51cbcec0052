// Stands in for the Viritin add-on's MCssLayout (org.vaadin.viritin.layouts): a CssLayout with fluent helpers.
package org.vaadin.viritin.layouts;

import com.vaadin.server.Responsive;
import com.vaadin.ui.Component;
import com.vaadin.ui.CssLayout;

public class MCssLayout extends CssLayout {

    public MCssLayout() {
    }

    public MCssLayout(Component... components) {
        addComponents(components);
    }

    public MCssLayout add(Component... components) {
        addComponents(components);
        return this;
    }

    public MCssLayout withResponsive(boolean responsive) {
        if (responsive) {
            Responsive.makeResponsive(this);
        }
        return this;
    }

    public MCssLayout withStyleName(String... styleNames) {
        for (String styleName : styleNames) {
            addStyleName(styleName);
        }
        return this;
    }

    public MCssLayout withWidth(String width) {
        setWidth(width);
        return this;
    }

    public MCssLayout withWidth(float width, Unit unit) {
        setWidth(width, unit);
        return this;
    }

    public MCssLayout withHeight(String height) {
        setHeight(height);
        return this;
    }

    public MCssLayout withFullWidth() {
        setWidth("100%");
        return this;
    }

    public MCssLayout withFullHeight() {
        setHeight("100%");
        return this;
    }

    public MCssLayout withWidthUndefined() {
        setWidthUndefined();
        return this;
    }

    public MCssLayout withHeightUndefined() {
        setHeightUndefined();
        return this;
    }
}
