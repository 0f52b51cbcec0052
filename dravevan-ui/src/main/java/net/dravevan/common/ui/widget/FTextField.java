/*
 * A fluent wrapper over MTextField in which every `with…` and autocomplete-style setter returns
 * this FTextField, not the parent type, so chained calls can keep using methods declared here.
 * Each method applies one setting to the field through the inherited setter, or adds one listener,
 * and then returns the same instance. Calls can be chained in any order, since no state is kept
 * beyond the field itself.
 */
package net.dravevan.common.ui.widget;

import com.vaadin.data.Property;
import com.vaadin.data.Validator;
import com.vaadin.data.util.converter.Converter;
import com.vaadin.event.FieldEvents;
import com.vaadin.server.Resource;
import com.vaadin.server.Sizeable;

import org.vaadin.viritin.fields.MTextField;

/**
 * Fluent version of MTextField control.
 */
public class FTextField extends MTextField {

    public FTextField(String caption) {
        super(caption);
    }

    public FTextField(String caption, String value) {
        super(caption, value);
    }

    /**
     * Each override narrows the return type to FTextField, so a chain that starts here never falls
     * back to MTextField.
     */
    @Override
    public FTextField withCaption(String caption) {
        setCaption(caption);
        return this;
    }

    @Override
    public FTextField withConversionError(String message) {
        setConversionError(message);
        return this;
    }

    @Override
    public FTextField withConverter(Converter<String, ?> converter) {
        setConverter(converter);
        return this;
    }

    @Override
    public FTextField withFullWidth() {
        // Uses the string form of setWidth, which parses "100%" into a width of 100 in percent
        // units.
        setWidth("100%");
        return this;
    }

    @Override
    public FTextField withValue(String value) {
        setValue(value);
        return this;
    }

    @Override
    public FTextField withInputPrompt(String inputPrompt) {
        setInputPrompt(inputPrompt);
        return this;
    }

    @Override
    public FTextField withReadOnly(boolean readOnly) {
        setReadOnly(readOnly);
        return this;
    }

    /**
     * Makes the field immediate before adding the validator, so value changes are sent to the
     * server as they happen and validation is not held back until some other request.
     */
    @Override
    public FTextField withValidator(Validator validator) {
        setImmediate(true);
        addValidator(validator);
        return this;
    }

    @Override
    public FTextField withWidth(float width, Sizeable.Unit unit) {
        setWidth(width, unit);
        return this;
    }

    @Override
    public FTextField withWidth(String width) {
        setWidth(width);
        return this;
    }

    @Override
    public FTextField withNullRepresentation(String nullRepresentation) {
        setNullRepresentation(nullRepresentation);
        return this;
    }

    /**
     * Adds each name in turn; an empty varargs array adds nothing and still returns this.
     */
    @Override
    public FTextField withStyleName(String... styleNames) {
        for (String styleName : styleNames) {
            addStyleName(styleName);
        }
        return this;
    }

    @Override
    public FTextField withIcon(Resource icon) {
        setIcon(icon);
        return this;
    }

    @Override
    public FTextField withRequired(boolean required) {
        setRequired(required);
        return this;
    }

    @Override
    public FTextField withRequiredError(String requiredError) {
        setRequiredError(requiredError);
        return this;
    }

    @Override
    public FTextField withVisible(boolean visible) {
        setVisible(visible);
        return this;
    }

    @Override
    public FTextField withTextChangeListener(FieldEvents.TextChangeListener listener) {
        addTextChangeListener(listener);
        return this;
    }

    @Override
    public FTextField withValueChangeListener(Property.ValueChangeListener listener) {
        addValueChangeListener(listener);
        return this;
    }

    @Override
    public FTextField withBlurListener(FieldEvents.BlurListener listener) {
        addBlurListener(listener);
        return this;
    }

    /**
     * Goes through the overridden setAutocomplete below, so the result is already typed as
     * FTextField.
     */
    @Override
    public FTextField withAutocompleteOff() {
        return setAutocomplete(AutoComplete.off);
    }

    /**
     * Covariant override: the parent applies the setting, and returning this keeps the chain on
     * FTextField; the two setters below follow the same pattern.
     */
    @Override
    public FTextField setAutocomplete(
        AutoComplete autocomplete
    ) {
        super.setAutocomplete(autocomplete);
        return this;
    }

    @Override
    public FTextField withAutoCapitalizeOff() {
        return setAutoCapitalize(AutoCapitalize.off);
    }

    @Override
    public FTextField setAutoCapitalize(
        AutoCapitalize autoCapitalize
    ) {
        super.setAutoCapitalize(autoCapitalize);
        return this;
    }

    @Override
    public FTextField withAutoCorrectOff() {
        return setAutoCorrect(AutoCorrect.off);
    }

    @Override
    public FTextField setAutoCorrect(
        AutoCorrect autoCorrect
    ) {
        super.setAutoCorrect(autoCorrect);
        return this;
    }

    /**
     * Not an override; it adds a fluent form of setMaxLength that the parent does not provide
     * here.
     */
    public FTextField withMaxLength(int maxLength) {
        super.setMaxLength(maxLength);
        return this;
    }

    /**
     * The parameter name has an extra "s", but the value goes straight to setNullSettingAllowed.
     */
    public FTextField withNullSettingsAllowed(boolean nullSettingsAllowed) {
        super.setNullSettingAllowed(nullSettingsAllowed);
        return this;
    }

}
