/*
 * Formats and parses one fixed pattern with a new SimpleDateFormat on every call, so no formatter
 * instance is shared between threads. The US locale keeps the digits and separators from changing
 * with the device language.
 */
package com.ralreno.core.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

    /** Now as "yyyy-MM-dd HH:mm:ss". */
    public static String now() {
        return new SimpleDateFormat(FORMAT, Locale.US).format(new Date());
    }

    /** A time in the form now() gives; null when it can't be read. */
    public static Date parse(String s) {
        try {
            return new SimpleDateFormat(FORMAT, Locale.US).parse(s);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }
}
