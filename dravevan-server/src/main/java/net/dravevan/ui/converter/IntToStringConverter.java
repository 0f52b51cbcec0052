/*
 * Shows an Integer as text with zero hidden as an empty field, and reads text back leniently so
 * the model never gets null.
 */
package net.dravevan.ui.converter;

import com.vaadin.data.util.converter.Converter;

import java.util.Locale;
import java.util.Objects;

public class IntToStringConverter implements Converter<String, Integer> {

  @Override
  public Integer convertToModel(String s, Class<? extends Integer> aClass, Locale locale)
      throws ConversionException {
    // Empty or null text becomes 0, the same value that presents as empty.
    if (Objects.isNull(s) || "".equals(s)) {
      return 0;
    }
    try {
      return Integer.valueOf(s);
    } catch (NumberFormatException ignored) {
      // Unparsable text such as "abc" or " 5" also becomes 0 instead of raising a conversion
      // error, because spaces are not trimmed.
      return 0;
    }
  }

  @Override
  public String convertToPresentation(Integer integer, Class<? extends String> aClass, Locale l)
      throws ConversionException {
    // Null and 0 both show as "", so a stored 0 and a missing value look alike.
    if (Objects.isNull(integer) || integer == 0) {
      return "";
    }
    return String.valueOf(integer);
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
