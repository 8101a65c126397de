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

    /** A mobile number as the backend keys it: digits only, no "+86"/"0086" country prefix. */
    public static String formatMobile(String mobile) {
        String s = formatAccount(mobile).replace("-", "");
        return s.startsWith("0086") ? s.substring(4) : s;
    }

    /** A settings key in its stored form: trimmed, never null. */
    public static String transform(String key) {
        return key == null ? "" : key.trim();
    }

    /** Null, empty or the text "null". */
    public static boolean isNull(String s) {
        return s == null || s.length() == 0 || "null".equals(s);
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static String emptyIfNull(String s) {
        return s == null ? "" : s;
    }

    public static int length(String s) {
        return s == null ? 0 : s.length();
    }
}
