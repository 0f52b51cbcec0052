package net.dravevan.ui.converter;

import com.vaadin.data.util.converter.Converter;

import java.util.Locale;

/**
 * Shows a device's model; a device not yet discovered has none and shows an empty cell.
 */
public class DeviceModelConverter implements Converter<String, String> {

  @Override
  public String convertToModel(String s, Class<? extends String> aClass, Locale locale)
      throws ConversionException {
    return s == null || s.isEmpty() ? null : s;
  }

  @Override
  public String convertToPresentation(String model, Class<? extends String> aClass, Locale locale)
      throws ConversionException {
    return model == null ? "" : model;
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
