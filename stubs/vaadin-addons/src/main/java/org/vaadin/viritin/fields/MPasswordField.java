// Stands in for the Viritin add-on's MPasswordField (org.vaadin.viritin.fields): a PasswordField with fluent helpers
// and eager validation.
package org.vaadin.viritin.fields;

import com.vaadin.data.Property;
import com.vaadin.data.Validator;
import com.vaadin.event.FieldEvents;
import com.vaadin.ui.PasswordField;

import java.util.EventObject;

public class MPasswordField extends PasswordField {

    private boolean eagerValidation;

    {
        // an empty (null) value shows as an empty field, not as the text "null"
        setNullRepresentation("");
    }

    public MPasswordField() {
    }

    public MPasswordField(String caption) {
        super(caption);
    }

    /**
     * With eager validation the typed text becomes the value on every keystroke.
     */
    public void setEagerValidation(boolean eagerValidation) {
        this.eagerValidation = eagerValidation;
        EagerValidation.setMode(this, eagerValidation);
    }

    @Override
    protected void fireEvent(EventObject event) {
        if (eagerValidation && event instanceof FieldEvents.TextChangeEvent) {
            EagerValidation.apply(this, ((FieldEvents.TextChangeEvent) event).getText());
        }
        super.fireEvent(event);
    }

    public MPasswordField withValidator(Validator validator) {
        setImmediate(true);
        addValidator(validator);
        return this;
    }

    public MPasswordField withRequired(boolean required) {
        setRequired(required);
        return this;
    }

    public MPasswordField withRequiredError(String requiredError) {
        setRequiredError(requiredError);
        return this;
    }

    public MPasswordField withNullRepresentation(String nullRepresentation) {
        setNullRepresentation(nullRepresentation);
        return this;
    }

    public MPasswordField withTextChangeListener(FieldEvents.TextChangeListener listener) {
        addTextChangeListener(listener);
        return this;
    }

    public MPasswordField withValueChangeListener(Property.ValueChangeListener listener) {
        addValueChangeListener(listener);
        return this;
    }
}
