package net.dravevan.common.ui.validator;

import com.vaadin.data.util.converter.Converter;

import java.util.Locale;

/**
 * Converts an optional port: empty text is null, anything but a whole number 1~65535 fails.
 */
public class PortConverter implements Converter<String, Integer> {

    @Override
    public Integer convertToModel(String value, Class<? extends Integer> targetType, Locale locale) throws ConversionException {
        if (value == null || value.trim().isEmpty()) {
            return null;
        }

        try {
            int port = Integer.parseInt(value.trim());
            if (port >= 1 && port <= 65535) {
                return port;
            }
        } catch (NumberFormatException ex) {
            throw new ConversionException(ex);
        }
        throw new ConversionException("Port out of range: " + value);
    }

    @Override
    public String convertToPresentation(Integer value, Class<? extends String> targetType, Locale locale) throws ConversionException {
        // Empty text for null, so the field shows its input prompt; no digit grouping.
        return value == null ? "" : String.valueOf(value);
    }

    @Override
    public Class<Integer> getModelType() {
        return Integer.class;
    }

    @Override
    public Class<String> getPresentationType() {
        return String.class;
    }
}
