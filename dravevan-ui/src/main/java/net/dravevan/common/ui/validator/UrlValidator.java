package net.dravevan.common.ui.validator;

import com.vaadin.data.validator.AbstractValidator;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

public final class UrlValidator extends AbstractValidator<String> {


  /**
   * Creates a new validator for checking that a string can be parsed as a URL.
   *
   * @param errorMessage the message to display in case the value does not validate.
   */
  public UrlValidator(String errorMessage) {
    super(errorMessage);
  }

  @Override
  protected boolean isValidValue(String value) {
    // Both parses must succeed: URI checks the syntax, and URL also needs a known protocol.
    try {
      URI.create(value);
      new URL(value);
      return true;
    } catch (IllegalArgumentException | MalformedURLException e) {
      return false;
    }
  }

  @Override
  public Class<String> getType() {
    return String.class;
  }


}
