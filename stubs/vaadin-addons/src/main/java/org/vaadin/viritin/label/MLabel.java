// Stands in for the Viritin add-on's MLabel (org.vaadin.viritin.label): a Label with fluent helpers.
package org.vaadin.viritin.label;

import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.Label;

public class MLabel extends Label {

    public MLabel() {
    }

    public MLabel(String content) {
        super(content);
    }

    public MLabel withValue(String value) {
        setValue(value);
        return this;
    }

    /**
     * Same as withValue; the content mode stays as it is.
     */
    public MLabel withContent(String content) {
        setValue(content);
        return this;
    }

    public MLabel withContentMode(ContentMode contentMode) {
        setContentMode(contentMode);
        return this;
    }

    public MLabel withCaption(String caption) {
        setCaption(caption);
        return this;
    }

    public MLabel withStyleName(String... styleNames) {
        for (String styleName : styleNames) {
            addStyleName(styleName);
        }
        return this;
    }

    public MLabel withVisible(boolean visible) {
        setVisible(visible);
        return this;
    }

    public MLabel withWidth(String width) {
        setWidth(width);
        return this;
    }

    public MLabel withFullWidth() {
        setWidth("100%");
        return this;
    }

    public MLabel withWidthUndefined() {
        setWidthUndefined();
        return this;
    }
}
