package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Collections;
import java.util.UUID;

/**
 * Stand-in for MiPush, which no registry here serves: the push service of a Xiaomi phone.
 * Registering with an app id and key gives the app a register id, kept on the device until it
 * unregisters; the result goes to the app's receiver (action com.xiaomi.mipush.RECEIVE_MESSAGE).
 * clickNotification is the user tapping a notification of the service.
 */
public class MiPushClient {

    public static final String COMMAND_REGISTER = "register";
    public static final String ACTION = "com.xiaomi.mipush.RECEIVE_MESSAGE";

    public static void registerPush(Context context, String appId, String appKey) {
        SharedPreferences prefs = prefs(context);
        MiPushCommandMessage result;
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            result = new MiPushCommandMessage(COMMAND_REGISTER, null, 70000001L);
        } else {
            if (prefs.getString("reg_id", null) == null) {
                // A random id made on the device, unlike MiPush, where the register id comes from
                // Xiaomi's push servers.
                prefs.edit().putString("reg_id", UUID.randomUUID().toString()).commit();
            }
            result = new MiPushCommandMessage(COMMAND_REGISTER,
                    Collections.singletonList(prefs.getString("reg_id", null)), 0L);
        }
        send(context, new Intent(ACTION).putExtra("command", result));
    }

    public static void unregisterPush(Context context) {
        prefs(context).edit().remove("reg_id").commit();
    }

    public static String getRegId(Context context) {
        return prefs(context).getString("reg_id", null);
    }

    /** The user taps a notification of the push service carrying the given content. */
    public static void clickNotification(Context context, String content) {
        send(context, new Intent(ACTION).putExtra("clicked", new MiPushMessage(content, null, null, null)));
    }

    private static void send(Context context, Intent intent) {
        context.sendBroadcast(intent.setPackage(context.getPackageName()));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("mipush", Context.MODE_PRIVATE);
    }
}
