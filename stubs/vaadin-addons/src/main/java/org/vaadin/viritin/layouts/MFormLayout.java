// Stands in for the Viritin add-on's MFormLayout (org.vaadin.viritin.layouts): a FormLayout with fluent helpers.
package org.vaadin.viritin.layouts;

import com.vaadin.ui.Component;
import com.vaadin.ui.FormLayout;

public class MFormLayout extends FormLayout {

    public MFormLayout() {
    }

    public MFormLayout(Component... components) {
        addComponents(components);
    }

    public MFormLayout with(Component... components) {
        addComponents(components);
        return this;
    }

    public MFormLayout withMargin(boolean margin) {
        setMargin(margin);
        return this;
    }

    public MFormLayout withStyleName(String... styleNames) {
        for (String styleName : styleNames) {
            addStyleName(styleName);
        }
        return this;
    }

    public MFormLayout withFullWidth() {
        setWidth("100%");
        return this;
    }

    public MFormLayout withWidthUndefined() {
        setWidthUndefined();
        return this;
    }

    public MFormLayout withSizeUndefined() {
        setSizeUndefined();
        return this;
    }
}
