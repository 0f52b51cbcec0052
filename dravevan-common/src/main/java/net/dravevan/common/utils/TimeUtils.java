/*
 * Every formatting method funnels into the three-argument epochSecondsToDateTimeString. That
 * method turns the millisecond offset into a fixed ZoneOffset and formats in English. The date
 * variants differ only in the pattern they pass.
 */
package net.dravevan.common.utils;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

/**
 * Formats epoch seconds for a browser, given its time zone offset in milliseconds.
 */
public final class TimeUtils {

    private static final String DATE_TIME_PATTERN = "d MMM yyyy, HH:mm:ss";
    private static final String DATE_PATTERN = "d MMM yyyy";

    private TimeUtils() {
    }

    public static String epochSecondsToDateTimeString(Long epochSeconds, int timezoneOffset) {
        return epochSecondsToDateTimeString(epochSeconds, timezoneOffset, DATE_TIME_PATTERN);
    }

    public static String epochSecondsToDateTimeString(Long epochSeconds, int timezoneOffset, String pattern) {
        // A null timestamp gives an empty string rather than an exception, so missing times render
        // blank.
        if (epochSeconds == null) {
            return "";
        }
        // Locale.ENGLISH keeps month abbreviations the same whatever the server's default locale
        // is.
        return DateTimeFormatter.ofPattern(pattern, Locale.ENGLISH)
                .format(Instant.ofEpochSecond(epochSeconds).atZone(timezoneOffsetToZoneId(timezoneOffset)));
    }

    public static String epochSecondsToDateString(Long epochSeconds, int timezoneOffset) {
        return epochSecondsToDateTimeString(epochSeconds, timezoneOffset, DATE_PATTERN);
    }

    public static String epochSecondsToDateString(Long epochSeconds, int timezoneOffset, String pattern) {
        return epochSecondsToDateTimeString(epochSeconds, timezoneOffset, pattern);
    }

    public static ZoneId timezoneOffsetToZoneId(int timezoneOffset) {
        // Milliseconds become seconds: 7200000 gives +02:00. Integer division drops any sub-second
        // remainder, and offsets beyond 18 hours either way make ZoneOffset throw.
        return ZoneOffset.ofTotalSeconds(timezoneOffset / 1000);
    }

    /**
     * @return the first second of this year in UTC, in epoch seconds
     */
    public static Long getStartOfThisYear() {
        // Takes today's UTC date, moves it to 1 January and then to midnight in UTC, so the result
        // does not depend on the server's zone.
        return LocalDate.now(ZoneOffset.UTC).withDayOfYear(1).atStartOfDay(ZoneOffset.UTC).toEpochSecond();
    }
}
