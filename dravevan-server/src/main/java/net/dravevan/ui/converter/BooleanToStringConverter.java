/*
 * Maps a Boolean to one of two caller-given labels, such as a yes/no pair, and maps text back to a
 * Boolean. Only an exact match of the true label reads as true, so unknown text never fails and
 * simply becomes false.
 */
package net.dravevan.ui.converter;

import com.vaadin.data.util.converter.Converter;

import java.util.Locale;

public class BooleanToStringConverter implements Converter<String, Boolean> {

  private final String trueString;
  private final String falseString;

  @Override
  public Boolean convertToModel(
      String s, Class<? extends Boolean> aClass, Locale locale)
      throws ConversionException {

    // The match is exact and case-sensitive; null, the false label and any other text all give
    // false, never null.
    return trueString.equals(s);
  }

  @Override
  public String convertToPresentation(
      Boolean aBoolean, Class<? extends String> aClass, Locale locale)
      throws ConversionException {
    // Both null and FALSE fall through to the false label.
    if (Boolean.TRUE.equals(aBoolean)) {
      return trueString;
    }

    return falseString;
  }

  @Override
  public Class<Boolean> getModelType() {
    return Boolean.class;
  }

  @Override
  public Class<String> getPresentationType() {
    return String.class;
  }

  public BooleanToStringConverter(String trueString, String falseString) {
    this.trueString = trueString;
    this.falseString = falseString;
  }
}
