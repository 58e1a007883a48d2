package com.meldelix.toybox.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates as the game server sends them and the local tables store them: ISO 8601 in UTC, e.g.
 * "2012-03-01T12:34:56Z" (an offset such as "+01:00" is read too). Text written this way sorts in
 * time order, which the tables' ORDER BY on date columns relies on.
 */
public final class DateUtils {
    private static final String PATTERN = "yyyy-MM-dd'T'HH:mm:ssXXX";

    private DateUtils() {
    }

    private static SimpleDateFormat newFormat() {
        SimpleDateFormat format = new SimpleDateFormat(PATTERN, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /** Null, empty or unreadable text gives null. */
    public static Date parseDate(String text) {
        if (text == null || text.length() == 0) {
            return null;
        }
        try {
            return newFormat().parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** A null date gives null. */
    public static String formatDate(Date date) {
        return date == null ? null : newFormat().format(date);
    }

    /** Milliseconds since the epoch. */
    public static Date toDate(long millis) {
        return new Date(millis);
    }
}
