// Stands in for the Viritin add-on's MHorizontalLayout (org.vaadin.viritin.layouts): a HorizontalLayout with fluent helpers.
package org.vaadin.viritin.layouts;

import com.vaadin.server.Responsive;
import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;

public class MHorizontalLayout extends HorizontalLayout {

    /**
     * Neither constructor turns spacing on, so it stays at HorizontalLayout's default (off),
     * unlike Viritin's MHorizontalLayout, whose constructors switch spacing on.
     */
    public MHorizontalLayout() {
    }

    public MHorizontalLayout(Component... components) {
        addComponents(components);
    }

    public MHorizontalLayout add(Component... components) {
        addComponents(components);
        return this;
    }

    public MHorizontalLayout add(Component component, Alignment alignment) {
        addComponent(component);
        setComponentAlignment(component, alignment);
        return this;
    }

    public MHorizontalLayout add(Component component, float expandRatio) {
        addComponent(component);
        setExpandRatio(component, expandRatio);
        return this;
    }

    public MHorizontalLayout add(Component component, Alignment alignment, float expandRatio) {
        add(component, alignment);
        setExpandRatio(component, expandRatio);
        return this;
    }

    public MHorizontalLayout with(Component... components) {
        return add(components);
    }

    public MHorizontalLayout withMargin(boolean margin) {
        setMargin(margin);
        return this;
    }

    public MHorizontalLayout withMargin(MarginInfo marginInfo) {
        setMargin(marginInfo);
        return this;
    }

    public MHorizontalLayout withSpacing(boolean spacing) {
        setSpacing(spacing);
        return this;
    }

    public MHorizontalLayout withDefaultComponentAlignment(Alignment alignment) {
        setDefaultComponentAlignment(alignment);
        return this;
    }

    public MHorizontalLayout withResponsive(boolean responsive) {
        if (responsive) {
            Responsive.makeResponsive(this);
        }
        return this;
    }

    public MHorizontalLayout withStyleName(String... styleNames) {
        for (String styleName : styleNames) {
            addStyleName(styleName);
        }
        return this;
    }

    public MHorizontalLayout withVisible(boolean visible) {
        setVisible(visible);
        return this;
    }

    public MHorizontalLayout withWidth(String width) {
        setWidth(width);
        return this;
    }

    public MHorizontalLayout withWidth(float width, Unit unit) {
        setWidth(width, unit);
        return this;
    }

    public MHorizontalLayout withHeight(String height) {
        setHeight(height);
        return this;
    }

    public MHorizontalLayout withExpand(Component component, float expandRatio) {
        setExpandRatio(component, expandRatio);
        return this;
    }

    public MHorizontalLayout withFullWidth() {
        setWidth("100%");
        return this;
    }

    public MHorizontalLayout withFullHeight() {
        setHeight("100%");
        return this;
    }

    public MHorizontalLayout withWidthUndefined() {
        setWidthUndefined();
        return this;
    }

    public MHorizontalLayout withHeightUndefined() {
        setHeightUndefined();
        return this;
    }

    public MHorizontalLayout withSizeUndefined() {
        setSizeUndefined();
        return this;
    }
}
