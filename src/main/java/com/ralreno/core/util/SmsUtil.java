package com.ralreno.core.util;

import android.content.Context;
import android.telephony.SmsManager;

public class SmsUtil {

    /** Sends a text message from this device. */
    public static void send(Context context, String number, String text) {
        SmsManager manager = SmsManager.getDefault();
        for (String part : manager.divideMessage(text)) {
            manager.sendTextMessage(number, null, part, null, null);
        }
    }
}
