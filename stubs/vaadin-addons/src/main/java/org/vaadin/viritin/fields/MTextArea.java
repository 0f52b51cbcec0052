// Stands in for the Viritin add-on's MTextArea (org.vaadin.viritin.fields): a TextArea with fluent helpers and eager
// validation.
package org.vaadin.viritin.fields;

import com.vaadin.event.FieldEvents;
import com.vaadin.ui.TextArea;

import java.util.EventObject;

public class MTextArea extends TextArea {

    private boolean eagerValidation;

    {
        // an empty (null) value shows as an empty field, not as the text "null"
        setNullRepresentation("");
    }

    public MTextArea() {
    }

    public MTextArea(String caption) {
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

    public MTextArea withValue(String value) {
        setValue(value);
        return this;
    }

    public MTextArea withRequired(boolean required) {
        setRequired(required);
        return this;
    }

    public MTextArea withWordwrap(boolean wordwrap) {
        setWordwrap(wordwrap);
        return this;
    }

    public MTextArea withHeight(String height) {
        setHeight(height);
        return this;
    }

    public MTextArea withFullWidth() {
        setWidth("100%");
        return this;
    }
}
