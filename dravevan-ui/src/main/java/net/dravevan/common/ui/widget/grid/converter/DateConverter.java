/*
 * Converts between a Date shown in the grid and a model value in epoch seconds; null passes
 * through unchanged both ways.
 */
package net.dravevan.common.ui.widget.grid.converter;

import com.vaadin.data.util.converter.Converter;

import java.util.Date;
import java.util.Locale;

public class DateConverter implements Converter<Date, Long> {

    @Override
    public Long convertToModel(final Date value, final Class<? extends Long> targetType, final Locale locale) throws ConversionException {
        if (value == null) {
            return null;
        }

        // Milliseconds are dropped, so 1,500 ms becomes 1 second and a round trip loses the
        // sub-second part.
        return value.toInstant().getEpochSecond();
    }

    @Override
    public Date convertToPresentation(final Long value, final Class<? extends Date> targetType, final Locale locale) throws ConversionException {
        if (value == null) {
            return null;
        }
        // The long literal keeps the multiplication in long arithmetic.
        return new Date(value * 1000L);
    }

    @Override
    public Class<Long> getModelType() {
        return Long.class;
    }

    @Override
    public Class<Date> getPresentationType() {
        return Date.class;
    }
}
