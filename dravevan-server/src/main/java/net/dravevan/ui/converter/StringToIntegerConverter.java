package net.dravevan.ui.converter;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Vaadin's String to Integer converter without digit grouping, so a port shows as "1812", not "1,812". Empty text
 * gives null and text that is not a whole number fails conversion.
 */
public class StringToIntegerConverter extends com.vaadin.data.util.converter.StringToIntegerConverter {

  @Override
  protected NumberFormat getFormat(Locale locale) {
    NumberFormat format = super.getFormat(locale);
    format.setGroupingUsed(false);
    return format;
  }
}
