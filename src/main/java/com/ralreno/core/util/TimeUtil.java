/*
 * Formats and parses times with SimpleDateFormat patterns built from caller-given separators,
 * always in Locale.US so the digits stay ASCII whatever the device language. Each call builds a
 * new formatter, so no formatter instance is shared between threads.
 */
package com.ralreno.core.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    /** Now as "yyyy-MM-dd HH:mm:ss", with the given date and time separators. */
    public static String formatTime(String dateSep, String timeSep) {
        // Separators are pasted into the pattern as they are, so a letter would be read as a
        // pattern letter; "/" and "." give the pattern "yyyy/MM/dd HH.mm.ss".
        return new SimpleDateFormat("yyyy" + dateSep + "MM" + dateSep + "dd HH" + timeSep + "mm" + timeSep + "ss",
                Locale.US).format(new Date());
    }

    /** Today as "yyyy-MM-dd", with the given separator. */
    public static String formatTime(String dateSep) {
        return new SimpleDateFormat("yyyy" + dateSep + "MM" + dateSep + "dd", Locale.US).format(new Date());
    }

    /** Today's weekday, "1" for Monday to "7" for Sunday. */
    public static String currentWeekday() {
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7): Monday's 2 becomes "1", Saturday's 7
        // becomes "6", and Sunday maps to "7".
        return String.valueOf(day == Calendar.SUNDAY ? 7 : day - 1);
    }

    /** The day of the month, as the calendar tile shows it. */
    public static String formatDay(Date date) {
        // The "d" pattern has no leading zero, so the 5th gives "5".
        return new SimpleDateFormat("d", Locale.US).format(date);
    }

    /** Now as "yyyyMMddHHmmssSSS". */
    public static String getTimestamp() {
        // Seventeen digits down to milliseconds; two calls in the same millisecond return the same
        // text.
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
    }

    /** A "yyyy-MM-dd HH:mm:ss" time with the given separators, or null if it does not parse. */
    public static Date parse(String text, String dateSep, String timeSep) {
        try {
            // parse(String) reads from the start and ignores any text after a match.
            return new SimpleDateFormat("yyyy" + dateSep + "MM" + dateSep + "dd HH" + timeSep + "mm" + timeSep + "ss",
                    Locale.US).parse(text);
        } catch (Exception e) {
            // Null text and unparsable text both end here.
            return null;
        }
    }
}
