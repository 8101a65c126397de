/*
 * Texts go out in two ways: send sends at once through SmsManager with no sent or delivery report,
 * and sendSms opens a messaging app on an smsto: address with the body filled in for the user to
 * send.
 */
package com.ralreno.core.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;

/**
 * Text messages: sent from this device, or written in the system's SMS app.
 */
public class SmsUtil {

    /** Sends a text message from this device. */
    public static void send(Context context, String number, String text) {
        // Sending directly needs the SEND_SMS permission.
        SmsManager.getDefault().sendTextMessage(number, null, text, null, null);
    }

    public static void sendSms(Context context, String to, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + to));
        intent.putExtra("sms_body", body);
        // Throws ActivityNotFoundException when no app handles smsto:.
        context.startActivity(intent);
    }
}
