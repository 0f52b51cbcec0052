// Stands in for the Viritin add-on's IntegerField (org.vaadin.viritin.fields): a Field<Integer> typed into a text
// field. Text that is no whole number makes the field invalid and leaves the value as it was.
package org.vaadin.viritin.fields;

import com.vaadin.data.Buffered;
import com.vaadin.data.Property;
import com.vaadin.data.Validator;
import com.vaadin.event.FieldEvents;
import com.vaadin.ui.Component;
import com.vaadin.ui.CustomField;
import com.vaadin.ui.TextField;

import java.util.Objects;

public class IntegerField extends CustomField<Integer> {

    private TextField text;
    private boolean eagerValidation;
    private boolean textInvalid;
    private boolean updatingText;

    public IntegerField() {
        // In this stub the value is typed into a plain TextField with no HTML input type, unlike
        // Viritin's IntegerField, which renders a number input.
        text = new TextField();
        text.setNullRepresentation("");
        text.setImmediate(true);
        text.addValueChangeListener((Property.ValueChangeListener) event -> applyText(text.getValue()));
        text.addTextChangeListener((FieldEvents.TextChangeListener) event -> {
            if (eagerValidation) {
                applyText(event.getText());
            }
        });
        setWidthUndefined();
        showValue(getInternalValue());
    }

    public IntegerField(String caption) {
        this();
        setCaption(caption);
    }

    @Override
    protected Component initContent() {
        return text;
    }

    @Override
    public Class<? extends Integer> getType() {
        return Integer.class;
    }

    /**
     * With eager validation every keystroke is parsed and set as the value.
     */
    public void setEagerValidation(boolean eagerValidation) {
        this.eagerValidation = eagerValidation;
        EagerValidation.setMode(text, eagerValidation);
    }

    private void applyText(String typed) {
        if (updatingText || isReadOnly()) {
            return;
        }
        String trimmed = typed == null ? "" : typed.trim();
        Integer parsed = null;
        if (!trimmed.isEmpty()) {
            try {
                parsed = Integer.valueOf(trimmed);
            } catch (NumberFormatException e) {
                textInvalid = true;
                markAsDirty();
                return;
            }
        }
        boolean wasInvalid = textInvalid;
        textInvalid = false;
        if (!Objects.equals(parsed, getValue())) {
            try {
                setValue(parsed);
            } catch (Buffered.SourceException | Validator.InvalidValueException e) {
                // the field shows the error itself (e.g. while emptied when bound to an int), until a number is typed
            }
        } else if (wasInvalid) {
            markAsDirty();
        }
    }

    @Override
    protected void setInternalValue(Integer newValue) {
        super.setInternalValue(newValue);
        textInvalid = false;
        showValue(newValue);
    }

    private void showValue(Integer value) {
        if (text == null) {
            return;
        }
        String shown = value == null ? "" : String.valueOf(value);
        if (!shown.equals(text.getValue())) {
            boolean readOnly = text.isReadOnly();
            updatingText = true;
            try {
                text.setReadOnly(false);
                text.setValue(shown);
            } finally {
                text.setReadOnly(readOnly);
                updatingText = false;
            }
        }
    }

    @Override
    public void validate() throws Validator.InvalidValueException {
        if (textInvalid) {
            throw new Validator.InvalidValueException(getConversionError().replace("{0}", Integer.class.getSimpleName()));
        }
        super.validate();
    }

    @Override
    public void setReadOnly(boolean readOnly) {
        super.setReadOnly(readOnly);
        if (text != null) {
            text.setReadOnly(readOnly);
        }
    }

    @Override
    public void setWidth(float width, Unit unit) {
        super.setWidth(width, unit);
        if (text != null) {
            if (width < 0) {
                text.setWidthUndefined();
            } else {
                text.setWidth("100%");
            }
        }
    }

    @Override
    public void focus() {
        text.focus();
    }
}
