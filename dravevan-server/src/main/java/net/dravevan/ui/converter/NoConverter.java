package net.dravevan.ui.converter;

import com.vaadin.data.util.converter.Converter;

import java.util.Locale;

/**
 * Passes values between field and model unchanged while reporting the two types given at
 * construction.
 */
public class NoConverter<PRESENTATION, MODEL> implements Converter<PRESENTATION, MODEL> {

  private final Class<PRESENTATION> pClass;
  private final Class<MODEL> mClass;

  public NoConverter(Class<PRESENTATION> pClass, Class<MODEL> mClass) {
    this.pClass = pClass;
    this.mClass = mClass;
  }

  @Override
  public MODEL convertToModel(
      PRESENTATION presentationObj, Class<? extends MODEL> aClass, Locale locale)
      throws ConversionException {
    // The generic cast is unchecked at runtime, so an object of another type passes here and fails
    // later where it is used as MODEL.
    return (MODEL) presentationObj;
  }

  @Override
  public PRESENTATION convertToPresentation(
      MODEL modelObj, Class<? extends PRESENTATION> aClass, Locale locale)
      throws ConversionException {
    // The same unchecked cast applies in the other direction.
    return (PRESENTATION) modelObj;
  }

  @Override
  public Class<MODEL> getModelType() {
    // Returns the class given to the constructor, not one derived from the values.
    return mClass;
  }

  @Override
  public Class<PRESENTATION> getPresentationType() {
    return pClass;
  }
}
