/*
 * Null-tolerant string checks and phone-number cleanup. The number helpers build on each other:
 * trimNumber strips separators, formatMobile then drops a +86 or 0086 prefix, and convertMobile
 * flips between the prefixed and bare forms.
 */
package com.ralreno.core.util;

public class StringUtil {

    /** A number or account without spaces, never null. */
    public static String normalize(String s) {
        // replace removes only ASCII spaces; trim then drops other leading and trailing control
        // characters.
        return s == null ? "" : s.replace(" ", "").trim();
    }

    /** A number in its national form: no spaces, dashes or brackets, no "+86"/"0086" prefix. */
    public static String formatMobile(String number) {
        // Example: "+86 (10) 1234" trims to "+86101234", and formatMobile returns "101234".
        String s = trimNumber(number);
        if (s.startsWith("+86")) {
            return s.substring(3);
        }
        return s.startsWith("0086") ? s.substring(4) : s;
    }

    /** A settings key in its stored form: trimmed, never null. */
    public static String transform(String key) {
        return key == null ? "" : key.trim();
    }

    /** True for null, "" and the text "null". */
    /** Public accounts' ids start with "gz". */
    public static boolean isPublicAccount(String id) {
        return id != null && id.startsWith("gz");
    }

    public static boolean isNull(String s) {
        // Unlike isBlank, this also treats "null" and "NULL" as empty. Unlike isEmpty, white space
        // counts as empty here.
        return s == null || s.trim().length() == 0 || "null".equalsIgnoreCase(s.trim());
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    public static int length(String s) {
        return s == null ? 0 : s.length();
    }

    /** True for null or a string of only white space. */
    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    /** A number without spaces, dashes and brackets. */
    public static String trimNumber(String number) {
        return number == null ? "" : number.replaceAll("[\\s()-]", "");
    }

    /** The other form of a mobile: without its 0086/+86 prefix if it has one, else with 0086. */
    public static String convertMobile(String mobile) {
        String s = formatMobile(mobile);
        // When formatMobile removed nothing, 0086 is added: "123" gives "0086123", while "0086123"
        // or "+86123" gives "123".
        return s.equals(trimNumber(mobile)) ? "0086" + s : s;
    }
}
