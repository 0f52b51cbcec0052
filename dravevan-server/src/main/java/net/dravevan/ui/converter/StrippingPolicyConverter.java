/*
 * Maps a BackupStrippingPolicy to its string value for display and back, leaving both directions
 * to the enum's own stringValueOf and getStringValue.
 */
package net.dravevan.ui.converter;

import com.vaadin.data.util.converter.Converter;

import java.util.Locale;

import net.dravevan.schema.BackupStrippingPolicy;

public class StrippingPolicyConverter implements Converter<String, BackupStrippingPolicy> {

  @Override
  public BackupStrippingPolicy convertToModel(
      String s, Class<? extends BackupStrippingPolicy> aClass, Locale locale)
      throws ConversionException {
    // What unknown or null text gives is decided by stringValueOf.
    return BackupStrippingPolicy.stringValueOf(s);
  }

  @Override
  public String convertToPresentation(
      BackupStrippingPolicy strippingPolicy, Class<? extends String> aClass, Locale locale)
      throws ConversionException {
    // The policy must be non-null, since its getter is called directly.
    return strippingPolicy.getStringValue();
  }

  @Override
  public Class<BackupStrippingPolicy> getModelType() {
    return BackupStrippingPolicy.class;
  }

  @Override
  public Class<String> getPresentationType() {
    return String.class;
  }
}
