/*
 * Converts a collection of Port objects to comma-separated port numbers and back. Output is sorted
 * ascending by number, and input is parsed into a set of new Port objects. A placeholder text for
 * null or empty collections can be set with withNullRepresentation. That method returns this, so
 * it chains after the constructor.
 */
package net.dravevan.ui.converter;

import com.vaadin.data.util.converter.Converter;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import net.dravevan.schema.Port;

public class PortsConverter implements Converter<String, Collection> {
  private static final String PORTS_DELIMITER = ",";
  /**
   * Defaults to empty text; set it before use, since every convertToPresentation call reads it.
   */
  private String nullRepresentation = "";

  public PortsConverter withNullRepresentation(String nullRepresentation) {
    this.nullRepresentation = nullRepresentation;
    return this;
  }

  @Override
  public Set convertToModel(
      String s, Class<? extends Collection> aClass, Locale locale)
      throws ConversionException {
    return textToPorts(s);
  }

  @Override
  public String convertToPresentation(
      Collection ports, Class<? extends String> aClass, Locale locale)
      throws ConversionException {
    return portsToText(ports);
  }

  @Override
  public Class<Collection> getModelType() {
    return Collection.class;
  }

  @Override
  public Class<String> getPresentationType() {
    return String.class;
  }


  private String portsToText(Collection<?> ports) {
    if (ports == null) {
      return nullRepresentation;
    }
    // An empty collection keeps the placeholder and the loop below adds nothing; any other
    // collection starts from empty text.
    String portsText = ports.isEmpty() ? nullRepresentation : "";
    Object[] portArray = ports.toArray();
    // Only the array from toArray is sorted, so the given collection keeps its order.
    sortPorts(portArray);

    // Example: ports 443, 22 and 80 give "22,80,443", with the delimiter only between entries.
    for (int i = 0; i < ports.size(); i++) {
      portsText += (((Port) portArray[i]).getPort());
      if (i != ports.size() - 1) {
        portsText += PORTS_DELIMITER;
      }
    }
    return portsText;
  }

  private Set<Port> textToPorts(String portsAsText) {
    // Each piece is trimmed, so "22, 80" works; empty text splits into one empty piece and fails.
    String[] values = portsAsText.split(PORTS_DELIMITER);
    Set<Port> ports = new HashSet<>(values.length);

    try {
      for (String s : values) {
        ports.add(new Port(Integer.valueOf(s.trim())));
      }

      return ports;
    } catch (NumberFormatException ex) {
      // The exception is wrapped so that a non-numeric entry reaches the field as a
      // ConversionException instead of a NumberFormatException.
      throw new ConversionException(ex);
    }
  }

  private void sortPorts(Object[] ports) {
    Arrays.sort(
        ports,
        new Comparator<Object>() {
          @Override
          public int compare(Object o1, Object o2) {
            Port port1 = (Port) o1;
            Port port2 = (Port) o2;
            // Compares int values rather than Integer references, so equal port numbers always
            // tie.
            if (port1.getPort().intValue() == port2.getPort().intValue()) {
              return 0;
            } else if (port1.getPort().intValue() > port2.getPort().intValue()) {
              return 1;
            } else {
              return -1;
            }
          }
        });
  }
}
