package com.ralreno.oncon.application;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralreno.oncon.activity.FragmentMainActivity;

/**
 * Login and start-up steps shared by the screens, and the in-app notice bus they use.
 */
public class LoginHelper {

    /** The main screen, opened after login. */
    public static Class<?> getMainActivityClass() {
        return FragmentMainActivity.class;
    }

    /** Sends an in-app notice on the local bus. */
    public static void sendBroadcast(Intent intent) {
        LocalBroadcast.send(intent);
    }

    public static void registerLocalReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        LocalBroadcast.register(receiver, filter);
    }

    public static void unregisterLocalReceiver(Context context, BroadcastReceiver receiver) {
        LocalBroadcast.unregister(receiver);
    }

    /** Back on the main screen: the app goes to the background instead of closing. */
    public static void handleBackKey(Activity activity) {
        activity.moveTaskToBack(true);
    }
}
