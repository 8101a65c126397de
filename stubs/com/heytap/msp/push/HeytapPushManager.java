package com.heytap.msp.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.heytap.msp.push.callback.ICallBackResultService;
import com.heytap.msp.push.callback.IGetAppNotificationCallBackService;
import com.heytap.msp.push.callback.ISetAppNotificationCallBackService;

import java.util.UUID;

/**
 * Stand-in for the OPPO (Heytap) push SDK, which no registry here serves: the push service of an
 * OPPO phone. Registering with an app key and secret gives the app a register id, kept on the
 * device until it unregisters; the app's notification switch is 0 (unset) until enabled (1).
 * Answers come through the callbacks the app passes, on the main thread. deliverMessage is the
 * push service sending a data message to the service the app's manifest declares for the action.
 */
public class HeytapPushManager {

    public static final String ACTION_MESSAGE = "com.heytap.msp.push.RECEIVE_MCS_MESSAGE";
    public static final String ACTION_MESSAGE_COLOROS = "com.coloros.mcs.action.RECEIVE_MCS_MESSAGE";

    private static Context context;
    private static ICallBackResultService callback;

    public static void init(Context ctx, boolean debug) {
        context = ctx.getApplicationContext();
    }

    public static boolean isSupportPush(Context ctx) {
        // This stub decides from the manufacturer name alone, while the Heytap SDK checks whether
        // the phone's push service is present.
        return "oppo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static void register(Context ctx, String appKey, String appSecret, final ICallBackResultService cb) {
        callback = cb;
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret)) {
            post(() -> cb.onRegister(-1, null));
            return;
        }
        String id = getRegisterID();
        if (id == null) {
            // This stub makes the register id on the device as a random UUID, while the SDK gets
            // it from the push service.
            id = UUID.randomUUID().toString();
            prefs().edit().putString("register_id", id).commit();
        }
        final String registerId = id;
        post(() -> cb.onRegister(0, registerId));
    }

    public static void unRegister() {
        prefs().edit().remove("register_id").commit();
        if (callback != null) {
            post(() -> callback.onUnRegister(0));
        }
    }

    public static String getRegisterID() {
        return prefs().getString("register_id", null);
    }

    public static void getAppNotificationSwitch(final IGetAppNotificationCallBackService cb) {
        final int appSwitch = prefs().getInt("app_switch", 0);
        post(() -> cb.onGetAppNotificationSwitch(0, appSwitch));
    }

    public static void enableAppNotificationSwitch(final ISetAppNotificationCallBackService cb) {
        prefs().edit().putInt("app_switch", 1).commit();
        post(() -> cb.onSetAppNotificationSwitch(0));
    }

    /** The push service sends a data message with the given action to the app. */
    public static void deliverMessage(Context ctx, String action, String title, String content) {
        Intent intent = new Intent(action).setPackage(ctx.getPackageName());
        for (ResolveInfo info : ctx.getPackageManager().queryIntentServices(intent, 0)) {
            ctx.startService(new Intent(intent).setClassName(info.serviceInfo.packageName, info.serviceInfo.name)
                    .putExtra("title", title).putExtra("content", content));
        }
    }

    private static SharedPreferences prefs() {
        return context.getSharedPreferences("heytap_push", Context.MODE_PRIVATE);
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
