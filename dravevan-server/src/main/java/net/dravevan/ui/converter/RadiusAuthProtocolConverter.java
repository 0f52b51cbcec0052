/*
 * Maps a RadiusAuthProtocol to an upper-cased display value and back through the enum constant
 * name, with Object as the presentation type.
 */
package net.dravevan.ui.converter;

import com.vaadin.data.util.converter.Converter;

import java.util.Locale;

import net.dravevan.schema.RadiusAuthProtocol;

public class RadiusAuthProtocolConverter implements Converter<Object, RadiusAuthProtocol> {
    @Override
    public RadiusAuthProtocol convertToModel(Object radiusAuthProtocol, Class<? extends RadiusAuthProtocol> aClass, Locale locale) throws ConversionException {
        // Any object is read by its toString, which must be an exact constant name, or valueOf
        // throws IllegalArgumentException. Both directions need non-null input.
        return RadiusAuthProtocol.valueOf(radiusAuthProtocol.toString());
    }

    @Override
    public Object convertToPresentation(RadiusAuthProtocol o, Class<?> aClass, Locale locale) throws ConversionException {
        return o.toString().toUpperCase();
    }

    @Override
    public Class<RadiusAuthProtocol> getModelType() {
        return RadiusAuthProtocol.class;
    }

    @Override
    public Class<Object> getPresentationType() {
        return Object.class;
    }
}
