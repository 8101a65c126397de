/*
 * Static helpers for phone numbers, a secret chat's title style and a message's status.
 */
package com.ralreno.oncon.app.im.util;

import android.graphics.Typeface;
import android.widget.TextView;

import com.ralreno.core.util.StringUtil;

import unnamed.AccountSession;
import unnamed.ChatMessage;

/**
 * Numbers as the app stores and shows them.
 */
public class PhoneNumberFormatter {

    /** Trimmed, "+" as "00", without the account's own country code. */
    public static String normalize(String number) {
        // Example: if trimming yields "+441234" and the account's code is "0044", the "+" becomes
        // "00", giving "00441234", and the code is cut to leave "1234"; a null or empty code
        // leaves the number whole.
        String s = StringUtil.trimNumber(number);
        if (s.startsWith("+")) {
            s = "00" + s.substring(1);
        }
        String code = AccountSession.getInstance().getCountryCode();
        return code != null && code.length() > 0 && s.startsWith(code) ? s.substring(code.length()) : s;
    }

    /** A secret chat's title: italic, in red. */
    public static void applySecretStyle(TextView view) {
        view.setTypeface(view.getTypeface(), Typeface.ITALIC);
        view.setTextColor(0xFFD32F2F);
    }

    /** Sets the message's status; true when it changed. */
    public static boolean updateStatus(ChatMessage message, ChatMessage.MessageStatus status) {
        // A null status never changes the message.
        if (status == null || message.status == status) {
            return false;
        }
        message.status = status;
        return true;
    }

    /** A mobile of 11 digits grouped as "138 0000 0000"; other numbers as given. */
    public static String format(String number) {
        // Only exactly 11 digits starting with 1 are grouped; null comes back as null.
        if (number != null && number.matches("1\\d{10}")) {
            return number.substring(0, 3) + " " + number.substring(3, 7) + " " + number.substring(7);
        }
        return number;
    }
}
