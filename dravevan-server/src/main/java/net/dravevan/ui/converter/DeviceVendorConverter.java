package net.dravevan.ui.converter;

import com.vaadin.data.util.converter.Converter;

import java.util.Locale;

import software.pritanor.core_api.shared.DeviceVendor;

public class DeviceVendorConverter implements Converter<String, DeviceVendor> {

  @Override
  public DeviceVendor convertToModel(String s, Class<? extends DeviceVendor> aClass, Locale locale)
      throws ConversionException {
    // Surrounding whitespace is trimmed first, so " X " matches constant X; an empty text is no value
    // (a device not yet discovered); other names without a match throw IllegalArgumentException.
    return s == null || s.trim().isEmpty() ? null : DeviceVendor.valueOf(s.trim());
  }

  @Override
  public String convertToPresentation(
      DeviceVendor deviceVendor, Class<? extends String> aClass, Locale locale)
      throws ConversionException {
    // Shows the enum's toString, or nothing for a device not yet discovered; the model side accepts
    // both back.
    return deviceVendor == null ? "" : deviceVendor.toString();
  }

  @Override
  public Class<DeviceVendor> getModelType() {
    return DeviceVendor.class;
  }

  @Override
  public Class<String> getPresentationType() {
    return String.class;
  }
}
