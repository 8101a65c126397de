package com.ralreno.oncon.app.im.util;

import com.ralreno.core.util.StringUtil;

import unnamed.AccountSession;

/**
 * Numbers as the app stores and shows them.
 */
public class PhoneNumberFormatter {

    /** Trimmed, "+" as "00", without the account's own country code. */
    public static String normalize(String number) {
        String s = StringUtil.trimNumber(number);
        if (s.startsWith("+")) {
            s = "00" + s.substring(1);
        }
        String code = AccountSession.getInstance().getCountryCode();
        return code != null && code.length() > 0 && s.startsWith(code) ? s.substring(code.length()) : s;
    }

    /** A mobile of 11 digits grouped as "138 0000 0000"; other numbers as given. */
    public static String format(String number) {
        if (number != null && number.matches("1\\d{10}")) {
            return number.substring(0, 3) + " " + number.substring(3, 7) + " " + number.substring(7);
        }
        return number;
    }
}
