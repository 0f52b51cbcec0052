// Stands in for the Viritin add-on's MDateField (org.vaadin.viritin.fields): a PopupDateField with fluent helpers.
package org.vaadin.viritin.fields;

import com.vaadin.shared.ui.datefield.Resolution;
import com.vaadin.ui.PopupDateField;

import java.util.Date;

public class MDateField extends PopupDateField {

    public MDateField(String caption) {
        super(caption);
    }

    public MDateField withValue(Date value) {
        setValue(value);
        return this;
    }

    public MDateField withResolution(Resolution resolution) {
        setResolution(resolution);
        return this;
    }

    public MDateField withDateFormat(String dateFormat) {
        setDateFormat(dateFormat);
        return this;
    }

    public MDateField withRequiredError(String requiredError) {
        setRequiredError(requiredError);
        return this;
    }

    public MDateField withStyleName(String... styleNames) {
        for (String styleName : styleNames) {
            addStyleName(styleName);
        }
        return this;
    }
}
