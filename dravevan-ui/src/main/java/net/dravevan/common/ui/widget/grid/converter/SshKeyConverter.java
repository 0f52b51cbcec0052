/*
 * Shows only whether a key value is present, as "yes" or "no". Converting back always returns
 * null, so the key cannot be recovered from the displayed text.
 */
package net.dravevan.common.ui.widget.grid.converter;

import com.vaadin.data.util.converter.Converter;

import java.util.Locale;

public class SshKeyConverter implements Converter<String, String> {

    private static final String YES = "yes";
    private static final String NO = "no";

    @Override
    public String convertToModel(String value, Class<? extends String> targetType, Locale locale) throws ConversionException {
        return null;
    }

    @Override
    public String convertToPresentation(String value, Class<? extends String> targetType, Locale locale) throws ConversionException {

        // Null and empty both count as absent; a whitespace-only value counts as present.
        if (value == null || value.isEmpty()) {
            return NO;
        }

        return YES;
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
