/*
 * Asks PackageManager for the app's own declared activities and returns the full class name of the
 * first whose simple name equals the key, or the key plus "Activity", ignoring case. It returns
 * null when nothing matches or the lookup throws.
 */
package com.ralreno.core.util;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.ralreno.oncon.application.MyApplication;

/**
 * Finds the app's own screen for a plugin key ("plugin://webview" → WebViewActivity).
 */
public class PluginActivityResolver {

    public static String resolve(String key) {
        try {
            MyApplication app = MyApplication.getInstance();
            ActivityInfo[] activities = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
            for (int i = 0; activities != null && i < activities.length; i++) {
                // Keeps the part after the last dot, so "com.x.WebViewActivity" becomes
                // "WebViewActivity", which the key "webview" matches through the second test.
                String name = activities[i].name.substring(activities[i].name.lastIndexOf('.') + 1);
                if (name.equalsIgnoreCase(key) || name.equalsIgnoreCase(key + "Activity")) {
                    return activities[i].name;
                }
            }
        } catch (Exception e) {
            Log.logException(e);
        }
        return null;
    }
}
