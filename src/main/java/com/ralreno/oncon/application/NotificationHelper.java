/*
 * Each call returns a NotificationCompat builder bound to the "oncon" channel. On Android O and
 * later it first creates that channel under the app's name; creating a channel that already exists
 * leaves it as it is, so calling this repeatedly is harmless. Below O the channel id is ignored.
 */
package com.ralreno.oncon.application;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.ralreno.oncon.R;

/**
 * Builds the app's notifications on its one channel.
 */
public class NotificationHelper {

    private static final String CHANNEL_ID = "oncon";

    public static NotificationCompat.Builder createBuilder(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        return new NotificationCompat.Builder(context, CHANNEL_ID);
    }
}
