/*
 * Each start runs one WebViewLoader load with both flags false, then stops the service; binding is
 * not supported.
 */
package com.ralreno.oncon.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import unnamed.WebViewLoader;

/**
 * Started after login: loads the public accounts recommended to the user, then stops.
 */
public class NewRecommendAttentionService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new WebViewLoader(this).load(false, false);
        // stopSelf(startId) stops the service only if no newer start has arrived, and
        // START_NOT_STICKY keeps the system from restarting it after it is killed.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
