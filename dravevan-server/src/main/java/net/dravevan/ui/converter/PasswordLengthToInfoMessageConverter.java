package net.dravevan.ui.converter;

import com.vaadin.data.util.converter.Converter;

import java.util.Locale;

/**
 * Shows a stored password length ("6") as that many mask characters ("******"). Accounts without a local password
 * have no length and show an empty cell.
 */
public class PasswordLengthToInfoMessageConverter implements Converter<String, String> {

  @Override
  public String convertToModel(String s, Class<? extends String> aClass, Locale locale)
      throws ConversionException {
    return s == null || s.isEmpty() ? null : String.valueOf(s.length());
  }

  @Override
  public String convertToPresentation(String passwordLength, Class<? extends String> aClass, Locale locale)
      throws ConversionException {
    if (passwordLength == null || passwordLength.isEmpty()) {
      return "";
    }
    try {
      return new String(new char[Integer.parseInt(passwordLength)]).replace('\0', '*');
    } catch (NumberFormatException e) {
      throw new ConversionException("Invalid password length " + passwordLength, e);
    }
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
