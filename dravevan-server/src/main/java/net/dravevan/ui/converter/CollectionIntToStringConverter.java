/*
 * Turns a collection of integers into comma-joined text for display and parses such text back. The
 * "-" placeholder stands for both null and an empty collection, so either reads back as an empty
 * list.
 */
package net.dravevan.ui.converter;

import com.google.common.collect.Lists;
import com.vaadin.data.util.converter.Converter;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Locale;
import java.util.Objects;
import java.util.stream.Collectors;

public class CollectionIntToStringConverter implements Converter<String, Collection> {
  private static final String DELIMITER = ",";
  private static final String NULL_REPRESENTATION = "-";

  @Override
  public Collection<Integer> convertToModel(
      String s, Class<? extends Collection> aClass, Locale locale) throws ConversionException {

    // Null, empty text and the "-" placeholder all read as an empty list, never null.
    if (Objects.isNull(s) || s.isEmpty() || NULL_REPRESENTATION.equals(s)) {
      return Collections.emptyList();
    }
    // Items are not trimmed, so "1, 2" fails; any item that is not an integer makes
    // Integer.valueOf throw NumberFormatException. Example: "3,1,3" gives [3, 1, 3], keeping order
    // and duplicates.
    return Arrays.stream(s.split(DELIMITER)).map(Integer::valueOf).collect(Collectors.toList());
  }

  @Override
  public String convertToPresentation(
      Collection collection, Class<? extends String> aClass, Locale locale)
      throws ConversionException {
    if (Objects.isNull(collection) || collection.isEmpty()) {
      return NULL_REPRESENTATION;
    }

    Collection<String> stringCollection = Lists.newArrayList();
    // Each element is rendered with String.valueOf, so [1, 2] becomes "1,2" and a non-Integer
    // element still prints.
    for (Object o : collection) {
      stringCollection.add(String.valueOf(o));
    }

    return String.join(DELIMITER, stringCollection);
  }

  @Override
  public Class<Collection> getModelType() {
    return Collection.class;
  }

  @Override
  public Class<String> getPresentationType() {
    return String.class;
  }
}
