/*
 * Shows a Boolean as one of three configurable texts and parses those texts back, with null shown
 * as the unknown text.
 */
package net.dravevan.common.ui.widget.grid.converter;

import com.vaadin.data.util.converter.Converter;

import java.util.Locale;

public class BooleanConverter implements Converter<String, Boolean> {

    private String trueText = "yes";
    private String falseText = "no";
    private String unknownText = "unknown";

    @Override
    public Boolean convertToModel(final String value, final Class<? extends Boolean> targetType, final Locale locale) throws ConversionException {

        // Null input or the unknown text gives a null model value.
        if (value == null || value.equals(this.unknownText)) {
            return null;
        }

        // Any text other than the true text becomes false, because the match is exact and
        // case-sensitive; "Yes" gives false with the default texts.
        return value.equals(this.trueText);
    }

    @Override
    public String convertToPresentation(final Boolean value, final Class<? extends String> targetType, final Locale locale) throws ConversionException {

        if (value == null) {
            return this.unknownText;
        }

        return value ? this.trueText : this.falseText;
    }

    @Override
    public Class<Boolean> getModelType() {
        return Boolean.class;
    }

    @Override
    public Class<String> getPresentationType() {
        return String.class;
    }

    /**
     * The texts are read on each conversion, so changing them affects both directions from then
     * on.
     */
    public void setTrueText(String trueText) {
        this.trueText = trueText;
    }

    public void setFalseText(String falseText) {
        this.falseText = falseText;
    }

    public void setUnknownText(String unknownText) {
        this.unknownText = unknownText;
    }
}
