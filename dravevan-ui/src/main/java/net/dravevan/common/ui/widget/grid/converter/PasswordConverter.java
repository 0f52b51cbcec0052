/*
 * Masks a stored password for display, one '*' per character, and never turns the displayed text
 * back into a model value.
 */
package net.dravevan.common.ui.widget.grid.converter;

import com.vaadin.data.util.converter.Converter;

import java.util.Locale;

/**
 * Shows a password as one '*' per character, never the password itself.
 */
public class PasswordConverter implements Converter<String, String> {

    @Override
    public String convertToModel(String value, Class<? extends String> targetType, Locale locale) throws ConversionException {
        // Always null, so the masked text never becomes a model value.
        return null;
    }

    @Override
    public String convertToPresentation(String value, Class<? extends String> targetType, Locale locale) throws ConversionException {
        // (?s) lets '.' match line breaks too, so "ab\ncd" becomes five stars; null stays null.
        return value == null ? null : value.replaceAll("(?s).", "*");
    }

    @Override
    public Class<String> getModelType() {
        return String.class;
    }

    @Override
    public Class<String> getPresentationType() {
        return String.class;
    }
}
