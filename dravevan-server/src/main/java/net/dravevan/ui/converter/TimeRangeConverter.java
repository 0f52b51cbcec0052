/*
 * Formats a duration in seconds as readable text such as "1 day, 2 hours, 0 min, 5 secs" for
 * display; text is never parsed back.
 */
package net.dravevan.ui.converter;

import com.vaadin.data.util.converter.Converter;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class TimeRangeConverter implements Converter<String, Long> {

  @Override
  public Long convertToModel(String value, Class<? extends Long> targetType, Locale locale)
      throws Converter.ConversionException {
    return null;
  }

  @Override
  public String convertToPresentation(Long value, Class<? extends String> targetType, Locale locale)
      throws ConversionException {
    // Null, zero and negative durations show a dash placeholder.
    if (value == null || value <= 0) {
      return "- - - - -";
    }

    StringBuilder builder = new StringBuilder();
    long valueToReduce;
    // Each step takes the whole units left and then subtracts them. For example, 90061 gives 1 day
    // with 3661 left, then 1 hour with 61 left, then 1 min and 1 sec: "1 day, 1 hour, 1 min, 1
    // sec".
    boolean written =
        addToBuilder(builder, valueToReduce = TimeUnit.SECONDS.toDays(value), "day", false, true);
    value = value - TimeUnit.SECONDS.convert(valueToReduce, TimeUnit.DAYS);
    // Zero hours are written only if days were written. So 86400 gives "1 day, 0 hour, 0 min, 0
    // sec", while 3600 starts at "1 hour".
    written =
        addToBuilder(
            builder, valueToReduce = TimeUnit.SECONDS.toHours(value), "hour", written, true);
    value = value - TimeUnit.SECONDS.convert(valueToReduce, TimeUnit.HOURS);
    addToBuilder(
        builder, valueToReduce = TimeUnit.SECONDS.toMinutes(value), "min", written, true);
    value = value - TimeUnit.SECONDS.convert(valueToReduce, TimeUnit.MINUTES);
    // Seconds are always written, even 0, and they end the text with no separator; 45 gives "45
    // secs".
    addToBuilder(builder, TimeUnit.SECONDS.toSeconds(value), "sec", true, false);

    return builder.toString();
  }

  private boolean addToBuilder(
      StringBuilder builder, long duration, String type, boolean shouldWriteZero, boolean notLast) {
    boolean written = false;
    // Exactly 1 uses the singular and values above 1 add "s"; 0 stays singular when it is written
    // at all.
    if ((duration == 0 && shouldWriteZero) || duration == 1) {
      builder.append(duration).append(" ").append(type);
      written = true;
    } else if (duration > 1) {
      builder.append(duration).append(" ").append(type).append("s");
      written = true;
    }

    // Returns whether anything was written, so the next unit knows whether to show zeros.
    if (notLast && written) {
      builder.append(", ");
    }

    return written;
  }

  @Override
  public Class<Long> getModelType() {
    return Long.class;
  }

  @Override
  public Class<String> getPresentationType() {
    return String.class;
  }
}
