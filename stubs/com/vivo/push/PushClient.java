package com.vivo.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.vivo.push.util.VivoPushException;

import java.util.UUID;

/**
 * Stand-in for the vivo push SDK, which no registry here serves: the push service of a vivo phone.
 * Once initialized, turning push on gives the app a register id, kept on the device until push is
 * turned off; the state goes to the listener the app passes and the id to the app's receiver
 * (action com.vivo.pushclient.action.RECEIVE), on the main thread. clickNotification is the user
 * tapping a notification of the service.
 */
public class PushClient {

    public static final String ACTION = "com.vivo.pushclient.action.RECEIVE";

    private final Context context;
    private boolean initialized;
    private static PushClient instance;

    private PushClient(Context context) {
        this.context = context;
    }

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new PushClient(context.getApplicationContext());
        }
        return instance;
    }

    public boolean isSupport() {
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public void initialize() throws VivoPushException {
        if (!isSupport()) {
            throw new VivoPushException("push not supported on this device");
        }
        initialized = true;
    }

    public void turnOnPush(final IPushActionListener listener) {
        if (!initialized) {
            post(() -> listener.a(1002));
            return;
        }
        if (getRegId() == null) {
            // A random id made on the device, unlike the vivo SDK, where the register id comes
            // from vivo's push servers.
            prefs().edit().putString("reg_id", UUID.randomUUID().toString()).commit();
        }
        post(() -> {
            listener.a(0);
            send(new Intent(ACTION).putExtra("reg_id", getRegId()));
        });
    }

    public void turnOffPush(final IPushActionListener listener) {
        prefs().edit().remove("reg_id").commit();
        post(() -> listener.a(0));
    }

    public String getRegId() {
        return prefs().getString("reg_id", null);
    }

    /** The user taps a notification of the push service that opens the given skip content. */
    public void clickNotification(String skipContent) {
        send(new Intent(ACTION).putExtra("skip_content", skipContent));
    }

    private void send(Intent intent) {
        context.sendBroadcast(intent.setPackage(context.getPackageName()));
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("vivo_push", Context.MODE_PRIVATE);
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
