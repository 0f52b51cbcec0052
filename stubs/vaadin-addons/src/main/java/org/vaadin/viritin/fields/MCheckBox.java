// Stands in for the Viritin add-on's MCheckBox (org.vaadin.viritin.fields): a CheckBox with fluent helpers.
package org.vaadin.viritin.fields;

import com.vaadin.data.Property;
import com.vaadin.ui.CheckBox;

public class MCheckBox extends CheckBox {

    public MCheckBox() {
    }

    public MCheckBox(String caption) {
        super(caption);
    }

    public MCheckBox(String caption, boolean initialState) {
        super(caption, initialState);
    }

    public boolean isChecked() {
        return Boolean.TRUE.equals(getValue());
    }

    public MCheckBox withValue(Boolean value) {
        setValue(value);
        return this;
    }

    public MCheckBox withCaption(String caption) {
        setCaption(caption);
        return this;
    }

    public MCheckBox withStyleName(String... styleNames) {
        for (String styleName : styleNames) {
            addStyleName(styleName);
        }
        return this;
    }

    public MCheckBox withValueChangeListener(Property.ValueChangeListener listener) {
        addValueChangeListener(listener);
        return this;
    }
}
