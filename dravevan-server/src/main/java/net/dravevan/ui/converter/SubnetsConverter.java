package net.dravevan.ui.converter;

import com.vaadin.data.util.converter.Converter;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Converts the subnets text area, one scan target per line, to the set of targets and back. Blank lines are
 * skipped and input order is kept; a line holding more than one target fails conversion. Whether the targets are
 * valid is checked when the scan is saved.
 */
public class SubnetsConverter implements Converter<String, Set> {

  private static final Pattern LINE_ENDING = Pattern.compile("\\r?\\n");
  private static final Pattern WHITESPACE = Pattern.compile("\\s");

  @Override
  public Set convertToModel(String s, Class<? extends Set> aClass, Locale locale) throws ConversionException {
    Set<String> subnets = new LinkedHashSet<>();
    if (s == null) {
      return subnets;
    }

    for (String line : LINE_ENDING.split(s)) {
      String subnet = line.trim();
      if (subnet.isEmpty()) {
        continue;
      }
      if (WHITESPACE.matcher(subnet).find()) {
        throw new ConversionException("More than one subnet on line '" + subnet + "'");
      }
      subnets.add(subnet);
    }

    return subnets;
  }

  @Override
  public String convertToPresentation(Set set, Class<? extends String> aClass, Locale locale) throws ConversionException {
    if (set == null) {
      return "";
    }

    StringBuilder presentation = new StringBuilder();
    for (Object subnet : set) {
      if (presentation.length() > 0) {
        presentation.append("\n");
      }
      presentation.append(subnet);
    }
    return presentation.toString();
  }

  @Override
  public Class<Set> getModelType() {
    return Set.class;
  }

  @Override
  public Class<String> getPresentationType() {
    return String.class;
  }
}
