// Stands in for the Viritin add-on's MWindow (org.vaadin.viritin.layouts): a Window with fluent helpers.
package org.vaadin.viritin.layouts;

import com.vaadin.ui.Component;
import com.vaadin.ui.Window;

public class MWindow extends Window {

    public MWindow() {
    }

    public MWindow withContent(Component content) {
        setContent(content);
        return this;
    }

    public MWindow withResizable(boolean resizable) {
        setResizable(resizable);
        return this;
    }

    public MWindow withStyleName(String... styleNames) {
        for (String styleName : styleNames) {
            addStyleName(styleName);
        }
        return this;
    }
}
