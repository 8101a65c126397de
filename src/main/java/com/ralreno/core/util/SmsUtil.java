package com.ralreno.core.util;

import android.content.Context;
import android.telephony.SmsManager;

public class SmsUtil {

    /** Sends a text message from this device. */
    public static void send(Context context, String number, String text) {
        SmsManager.getDefault().sendTextMessage(number, null, text, null, null);
    }
}
