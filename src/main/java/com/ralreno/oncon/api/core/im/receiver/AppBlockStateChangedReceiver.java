/*
 * Tracks whether the app's notifications are enabled and asks PushUtils to refresh push state only
 * when an app block-state broadcast actually flips that value.
 */
package com.ralreno.oncon.api.core.im.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import com.ralreno.core.util.Log;

import unnamed.AppContextHolder;
import unnamed.PushUtils;

public class AppBlockStateChangedReceiver extends BroadcastReceiver {
    private static final String TAG = "AppBlockStateChangedReceiver";
    /**
     * Seeded from the system setting when the receiver is instantiated, using the context held by
     * AppContextHolder, so the first broadcast is compared against the real starting state.
     */
    boolean notificationEnabled = NotificationManagerCompat.from(AppContextHolder.getInstance().getContext()).areNotificationsEnabled();

    public AppBlockStateChangedReceiver() {
        Log.d(TAG, "currNotiEnabled:" + notificationEnabled);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (TextUtils.equals("android.app.action.APP_BLOCK_STATE_CHANGED", action)) {
            // The extra reports "blocked", so it is inverted; a broadcast without the extra counts
            // as not blocked, i.e. enabled.
            boolean notiEnabled = !intent.getBooleanExtra("android.app.extra.BLOCKED_STATE", false);
            Log.d(TAG, "onReceive.notiEnabled:" + notiEnabled);

            // A repeated broadcast with an unchanged state is ignored, so refreshPushState runs
            // once per real transition.
            if (notificationEnabled != notiEnabled) {
                notificationEnabled = notiEnabled;
                Log.d(TAG, "onReceive.currNotiEnabled:" + notificationEnabled);
                PushUtils.refreshPushState(context);
            }
        }
    }
}
