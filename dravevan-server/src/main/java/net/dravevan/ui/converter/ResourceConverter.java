/*
 * Shows one theme icon for any non-null value and nothing for null.
 */
package net.dravevan.ui.converter;

import com.vaadin.data.util.converter.Converter;
import com.vaadin.server.Resource;
import com.vaadin.server.ThemeResource;

import java.util.Locale;

public class ResourceConverter implements Converter<Resource, Object> {

  private final String resourceId;

  @Override
  public Object convertToModel(Resource resource, Class<?> aClass, Locale locale)
      throws ConversionException {
    // Display only: the resource never maps back to a model value.
    return null;
  }

  @Override
  public ThemeResource convertToPresentation(
      Object o, Class<? extends Resource> aClass, Locale locale)
      throws ConversionException {
    // A null model value gives null, so no icon is shown.
    if (o == null) {
      return null;
    }

    // The value's content is not inspected; every non-null value gets a new ThemeResource for the
    // same resourceId.
    return new ThemeResource(resourceId);
  }

  @Override
  public Class<Object> getModelType() {
    return Object.class;
  }

  @Override
  public Class<Resource> getPresentationType() {
    return Resource.class;
  }

  public ResourceConverter(String resourceId) {
    this.resourceId = resourceId;
  }
}
