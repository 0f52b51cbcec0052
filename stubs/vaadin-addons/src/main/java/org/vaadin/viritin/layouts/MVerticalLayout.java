// Stands in for the Viritin add-on's MVerticalLayout (org.vaadin.viritin.layouts): a VerticalLayout with fluent helpers.
package org.vaadin.viritin.layouts;

import com.vaadin.server.Responsive;
import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Component;
import com.vaadin.ui.VerticalLayout;

public class MVerticalLayout extends VerticalLayout {

    /**
     * Neither constructor turns spacing or margin on, so both stay at VerticalLayout's defaults
     * (off), unlike Viritin's MVerticalLayout, whose constructors switch both on.
     */
    public MVerticalLayout() {
    }

    public MVerticalLayout(Component... components) {
        addComponents(components);
    }

    public MVerticalLayout add(Component... components) {
        addComponents(components);
        return this;
    }

    public MVerticalLayout add(Component component, Alignment alignment) {
        addComponent(component);
        setComponentAlignment(component, alignment);
        return this;
    }

    public MVerticalLayout add(Component component, float expandRatio) {
        addComponent(component);
        setExpandRatio(component, expandRatio);
        return this;
    }

    public MVerticalLayout add(Component component, Alignment alignment, float expandRatio) {
        add(component, alignment);
        setExpandRatio(component, expandRatio);
        return this;
    }

    public MVerticalLayout with(Component... components) {
        return add(components);
    }

    public MVerticalLayout withMargin(boolean margin) {
        setMargin(margin);
        return this;
    }

    public MVerticalLayout withMargin(MarginInfo marginInfo) {
        setMargin(marginInfo);
        return this;
    }

    public MVerticalLayout withSpacing(boolean spacing) {
        setSpacing(spacing);
        return this;
    }

    public MVerticalLayout withDefaultComponentAlignment(Alignment alignment) {
        setDefaultComponentAlignment(alignment);
        return this;
    }

    public MVerticalLayout withResponsive(boolean responsive) {
        if (responsive) {
            Responsive.makeResponsive(this);
        }
        return this;
    }

    public MVerticalLayout withStyleName(String... styleNames) {
        for (String styleName : styleNames) {
            addStyleName(styleName);
        }
        return this;
    }

    public MVerticalLayout withVisible(boolean visible) {
        setVisible(visible);
        return this;
    }

    public MVerticalLayout withWidth(String width) {
        setWidth(width);
        return this;
    }

    public MVerticalLayout withFullWidth() {
        setWidth("100%");
        return this;
    }

    public MVerticalLayout withFullHeight() {
        setHeight("100%");
        return this;
    }

    public MVerticalLayout withWidthUndefined() {
        setWidthUndefined();
        return this;
    }

    public MVerticalLayout withHeightUndefined() {
        setHeightUndefined();
        return this;
    }

    public MVerticalLayout withSizeUndefined() {
        setSizeUndefined();
        return this;
    }
}
