// Part of the stand-in for the Viritin add-on's fields (org.vaadin.viritin.fields): the shared "eager validation"
// behaviour, i.e. a text field takes over the typed text on every text change, so validation runs while typing;
// a field whose converter would show the typed text otherwise takes it over when it is committed (on leaving it).
package org.vaadin.viritin.fields;

import com.vaadin.data.Buffered;
import com.vaadin.data.Validator;
import com.vaadin.data.util.converter.Converter;
import com.vaadin.event.FieldEvents;
import com.vaadin.ui.AbstractTextField;

import java.util.Objects;

public final class EagerValidation {

    private EagerValidation() {
    }

    /**
     * Switches text change events to EAGER (or back to the default LAZY) so each keystroke reaches the server.
     */
    static void setMode(AbstractTextField field, boolean eager) {
        field.setTextChangeEventMode(eager ? AbstractTextField.TextChangeEventMode.EAGER
                : AbstractTextField.TextChangeEventMode.LAZY);
        if (eager) {
            field.setImmediate(true);
        }
    }

    /**
     * Eager validation for any text field that is not one of the fluent fields: a listener sets the typed text as
     * value.
     */
    public static void enable(AbstractTextField field) {
        setMode(field, true);
        if (field.getListeners(FieldEvents.TextChangeEvent.class).stream().noneMatch(l -> l instanceof Listener)) {
            field.addTextChangeListener(new Listener());
        }
    }

    /**
     * Sets the typed text as the field value; validators, the error indicator and value change listeners then see it.
     * Not while its converter would turn it into other text (e.g. a set of lines, sorted and each ending with a
     * newline): the field would show that text and overwrite the one being typed.
     */
    static void apply(AbstractTextField field, String text) {
        if (field.isReadOnly()) {
            return;
        }
        String value = text;
        if (value != null && field.isNullSettingAllowed() && value.equals(field.getNullRepresentation())) {
            value = null;
        }
        if (!Objects.equals(value, field.getValue()) && keepsText(field, value)) {
            try {
                field.setValue(value);
            } catch (Buffered.SourceException | Validator.InvalidValueException e) {
                // the field shows the error itself
            }
        }
    }

    private static boolean keepsText(AbstractTextField field, String text) {
        Converter<String, Object> converter = field.getConverter();
        if (converter == null || text == null) {
            return true;
        }
        try {
            Object model = converter.convertToModel(text, converter.getModelType(), field.getLocale());
            return text.equals(converter.convertToPresentation(model, String.class, field.getLocale()));
        } catch (Converter.ConversionException e) {
            // the field shows the conversion error
            return true;
        }
    }

    private static class Listener implements FieldEvents.TextChangeListener {
        @Override
        public void textChange(FieldEvents.TextChangeEvent event) {
            apply((AbstractTextField) event.getComponent(), event.getText());
        }
    }
}
