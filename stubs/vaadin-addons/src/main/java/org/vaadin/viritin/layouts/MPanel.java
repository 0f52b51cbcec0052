// Stands in for the Viritin add-on's MPanel (org.vaadin.viritin.layouts): a Panel with fluent helpers.
package org.vaadin.viritin.layouts;

import com.vaadin.ui.Component;
import com.vaadin.ui.Panel;

public class MPanel extends Panel {

    public MPanel() {
    }

    public MPanel(Component content) {
        super(content);
    }

    public MPanel withContent(Component content) {
        setContent(content);
        return this;
    }

    public MPanel withCaption(String caption) {
        setCaption(caption);
        return this;
    }

    public MPanel withStyleName(String... styleNames) {
        for (String styleName : styleNames) {
            addStyleName(styleName);
        }
        return this;
    }

    public MPanel withWidth(String width) {
        setWidth(width);
        return this;
    }

    public MPanel withWidth(float width, Unit unit) {
        setWidth(width, unit);
        return this;
    }

    public MPanel withHeight(String height) {
        setHeight(height);
        return this;
    }

    public MPanel withHeight(float height, Unit unit) {
        setHeight(height, unit);
        return this;
    }

    public MPanel withFullWidth() {
        setWidth("100%");
        return this;
    }

    public MPanel withFullHeight() {
        setHeight("100%");
        return this;
    }

    public MPanel withWidthUndefined() {
        setWidthUndefined();
        return this;
    }

    public MPanel withSizeUndefined() {
        setSizeUndefined();
        return this;
    }
}
