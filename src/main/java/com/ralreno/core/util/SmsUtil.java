package com.ralreno.core.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Text messages, written in the system's SMS app.
 */
public class SmsUtil {

    public static void sendSms(Context context, String to, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + to));
        intent.putExtra("sms_body", body);
        context.startActivity(intent);
    }
}
