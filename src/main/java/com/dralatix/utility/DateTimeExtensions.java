package com.dralatix.utility;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Formats the dates ("yyyy-MM-dd") and times ("HH:mm") stored in the event's tables for display.
 */
public class DateTimeExtensions {

    /**
     * The date in the language's form; style is a java.text.DateFormat style (0 = FULL, e.g.
     * "Tuesday, March 5, 2024"). Text that is not a stored date comes back as it is.
     */
    public static String formatLocaleDate(String date, int style, Locale language) {
        try {
            return DateFormat.getDateInstance(style, language)
                    .format(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    /**
     * The time in the device language's short form (e.g. "9:05 AM"). Text that is not a stored time
     * comes back as it is.
     */
    public static String formatTime(String time) {
        try {
            return DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault())
                    .format(new SimpleDateFormat("HH:mm", Locale.US).parse(time));
        } catch (ParseException e) {
            return time;
        }
    }
}
