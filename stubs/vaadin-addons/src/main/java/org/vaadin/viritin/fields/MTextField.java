// Stands in for the Viritin add-on's MTextField (org.vaadin.viritin.fields): a TextField with fluent helpers and
// eager validation. The HTML autocomplete/autocapitalize/autocorrect hints are only kept on the server (the standard
// widget set has no client part for them).
package org.vaadin.viritin.fields;

import com.vaadin.data.Property;
import com.vaadin.data.Validator;
import com.vaadin.data.util.converter.Converter;
import com.vaadin.event.FieldEvents;
import com.vaadin.server.Resource;
import com.vaadin.ui.TextField;

import java.util.EventObject;

public class MTextField extends TextField {

    public enum AutoComplete {
        on, off
    }

    public enum AutoCapitalize {
        on, off
    }

    public enum AutoCorrect {
        on, off
    }

    private boolean eagerValidation;
    private AutoComplete autocomplete;
    private AutoCapitalize autoCapitalize;
    private AutoCorrect autoCorrect;

    {
        // an empty (null) value shows as an empty field, not as the text "null"
        setNullRepresentation("");
    }

    public MTextField() {
    }

    public MTextField(String caption) {
        super(caption);
    }

    public MTextField(String caption, String value) {
        super(caption, value);
    }

    /**
     * With eager validation the typed text becomes the value on every keystroke, so isValid() and the error
     * indicator follow what is typed.
     */
    public void setEagerValidation(boolean eagerValidation) {
        this.eagerValidation = eagerValidation;
        EagerValidation.setMode(this, eagerValidation);
    }

    @Override
    protected void fireEvent(EventObject event) {
        // the typed text is taken over before any text change listener runs
        if (eagerValidation && event instanceof FieldEvents.TextChangeEvent) {
            EagerValidation.apply(this, ((FieldEvents.TextChangeEvent) event).getText());
        }
        super.fireEvent(event);
    }

    /**
     * The hint is only stored in this stub and never reaches the browser, unlike Viritin, which
     * sets it as an attribute on the input element.
     */
    public MTextField setAutocomplete(AutoComplete autocomplete) {
        this.autocomplete = autocomplete;
        return this;
    }

    public MTextField withAutocompleteOff() {
        return setAutocomplete(AutoComplete.off);
    }

    public MTextField setAutoCapitalize(AutoCapitalize autoCapitalize) {
        this.autoCapitalize = autoCapitalize;
        return this;
    }

    public MTextField withAutoCapitalizeOff() {
        return setAutoCapitalize(AutoCapitalize.off);
    }

    public MTextField setAutoCorrect(AutoCorrect autoCorrect) {
        this.autoCorrect = autoCorrect;
        return this;
    }

    public MTextField withAutoCorrectOff() {
        return setAutoCorrect(AutoCorrect.off);
    }

    public MTextField withCaption(String caption) {
        setCaption(caption);
        return this;
    }

    public MTextField withValue(String value) {
        setValue(value);
        return this;
    }

    public MTextField withInputPrompt(String inputPrompt) {
        setInputPrompt(inputPrompt);
        return this;
    }

    public MTextField withNullRepresentation(String nullRepresentation) {
        setNullRepresentation(nullRepresentation);
        return this;
    }

    public MTextField withConverter(Converter<String, ?> converter) {
        setConverter(converter);
        return this;
    }

    public MTextField withConversionError(String message) {
        setConversionError(message);
        return this;
    }

    public MTextField withValidator(Validator validator) {
        setImmediate(true);
        addValidator(validator);
        return this;
    }

    public MTextField withRequired(boolean required) {
        setRequired(required);
        return this;
    }

    public MTextField withRequiredError(String requiredError) {
        setRequiredError(requiredError);
        return this;
    }

    public MTextField withReadOnly(boolean readOnly) {
        setReadOnly(readOnly);
        return this;
    }

    public MTextField withVisible(boolean visible) {
        setVisible(visible);
        return this;
    }

    public MTextField withIcon(Resource icon) {
        setIcon(icon);
        return this;
    }

    public MTextField withStyleName(String... styleNames) {
        for (String styleName : styleNames) {
            addStyleName(styleName);
        }
        return this;
    }

    public MTextField withWidth(String width) {
        setWidth(width);
        return this;
    }

    public MTextField withWidth(float width, Unit unit) {
        setWidth(width, unit);
        return this;
    }

    public MTextField withFullWidth() {
        setWidth("100%");
        return this;
    }

    public MTextField withTextChangeListener(FieldEvents.TextChangeListener listener) {
        addTextChangeListener(listener);
        return this;
    }

    public MTextField withValueChangeListener(Property.ValueChangeListener listener) {
        addValueChangeListener(listener);
        return this;
    }

    public MTextField withBlurListener(FieldEvents.BlurListener listener) {
        addBlurListener(listener);
        return this;
    }
}
