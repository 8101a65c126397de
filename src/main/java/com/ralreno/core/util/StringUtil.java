package com.ralreno.core.util;

public class StringUtil {

    /** An account in the one form that keys are built from: no spaces, no "+86" country prefix. */
    public static String formatAccount(String account) {
        if (account == null) {
            return "";
        }
        String s = account.replace(" ", "").trim();
        if (s.startsWith("+86")) {
            s = s.substring(3);
        }
        return s;
    }

    /** A settings key in its stored form: trimmed, never null. */
    public static String transform(String key) {
        return key == null ? "" : key.trim();
    }

    /** Null as "". */
    public static String safeString(String s) {
        return s == null ? "" : s;
    }

    public static String nullToEmpty(String s) {
        return safeString(s);
    }

    /** True for null, "" and the text "null". */
    public static boolean isNull(String s) {
        return s == null || s.trim().length() == 0 || "null".equalsIgnoreCase(s.trim());
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** A number or account without spaces, never null. */
    public static String normalize(String s) {
        return s == null ? "" : s.replace(" ", "").trim();
    }
}
