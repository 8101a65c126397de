package com.ryg.dynamicload.internal;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Stand-in for dynamic-load-apk's plugin manager, which no registry serves: it reads a plugin APK
 * through Android's PackageManager and starts the plugin's activity as an ordinary activity.
 */
public class DLPluginManager {

    public static final int START_RESULT_SUCCESS = 0;
    public static final int START_RESULT_NO_CLASS = 2;

    private static DLPluginManager instance;
    private final Context context;

    private DLPluginManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized DLPluginManager getInstance(Context context) {
        if (instance == null) {
            instance = new DLPluginManager(context);
        }
        return instance;
    }

    /** The plugin in the APK file, or null if it is no APK. */
    public DLPluginPackage loadApk(String path) {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
        return info == null ? null : new DLPluginPackage(info);
    }

    public int startPluginActivity(Context context, DLIntent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // Starts it like any installed activity, unlike dynamic-load-apk, which runs the
            // plugin's class from the APK inside a proxy activity.
            context.startActivity(intent);
            return START_RESULT_SUCCESS;
        } catch (Exception e) {
            return START_RESULT_NO_CLASS;
        }
    }
}
