/*
 * Maps a ConnectorType enum to text and back by constant name, with empty text standing for no
 * value.
 */
package net.dravevan.ui.converter;

import com.vaadin.data.util.converter.Converter;

import java.util.Locale;
import java.util.Objects;

import software.pritanor.core_api.shared.ConnectorType;

public class ConnectorTypeConverter implements Converter<String, ConnectorType> {

  @Override
  public ConnectorType convertToModel(
      String s, Class<? extends ConnectorType> aClass, Locale locale)
      throws ConversionException {
    // Null or empty text gives null rather than an exception.
    if (Objects.isNull(s) || s.isEmpty()) {
      return null;
    }
    // valueOf needs the exact constant name; text matching no constant throws
    // IllegalArgumentException.
    return ConnectorType.valueOf(s);
  }

  @Override
  public String convertToPresentation(
      ConnectorType connectorType, Class<? extends String> aClass, Locale locale)
      throws ConversionException {
    if (Objects.isNull(connectorType)) {
      return "";
    }
    // Reading this text back with valueOf works only when the upper-cased toString is a constant
    // name.
    return connectorType.toString().toUpperCase();
  }

  @Override
  public Class<ConnectorType> getModelType() {
    return ConnectorType.class;
  }

  @Override
  public Class<String> getPresentationType() {
    return String.class;
  }
}
