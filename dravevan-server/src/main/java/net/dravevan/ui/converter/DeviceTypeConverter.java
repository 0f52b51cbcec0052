package net.dravevan.ui.converter;

import com.vaadin.data.util.converter.Converter;

import java.util.Locale;

import software.pritanor.core_api.shared.DeviceType;

public class DeviceTypeConverter implements Converter<String, DeviceType> {

  @Override
  public DeviceType convertToModel(String s, Class<? extends DeviceType> aClass, Locale locale)
      throws ConversionException {
    // Surrounding whitespace is trimmed first, so " X " matches constant X; an empty text is no value
    // (a device not yet discovered); other names without a match throw IllegalArgumentException.
    return s == null || s.trim().isEmpty() ? null : DeviceType.valueOf(s.trim());
  }

  @Override
  public String convertToPresentation(
      DeviceType deviceType, Class<? extends String> aClass, Locale locale)
      throws ConversionException {
    // Shows the enum's toString, or nothing for a device not yet discovered; the model side accepts
    // both back.
    return deviceType == null ? "" : deviceType.toString();
  }

  @Override
  public Class<DeviceType> getModelType() {
    return DeviceType.class;
  }

  @Override
  public Class<String> getPresentationType() {
    return String.class;
  }
}
