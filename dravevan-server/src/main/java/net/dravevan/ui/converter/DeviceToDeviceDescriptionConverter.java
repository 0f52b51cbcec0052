/*
 * Shows a Device as its description text, for display only; the text side never maps back to a
 * Device.
 */
package net.dravevan.ui.converter;

import com.vaadin.data.util.converter.Converter;

import java.util.Locale;

import net.dravevan.schema.Device;

public class DeviceToDeviceDescriptionConverter implements Converter<String, Device> {

  @Override
  public Device convertToModel(String s, Class<? extends Device> aClass, Locale locale)
      throws ConversionException {
    // Any text gives null, so edits in the field never produce a device.
    return null;
  }

  @Override
  public String convertToPresentation(
      Device device, Class<? extends String> aClass, Locale locale)
      throws ConversionException {
    // The device must be non-null, since its getter is called directly.
    return device.getDescription();
  }

  @Override
  public Class<Device> getModelType() {
    return Device.class;
  }

  @Override
  public Class<String> getPresentationType() {
    return String.class;
  }
}
