/*
 * Gathers device actions that need only a Context or an Activity. requestPermissions checks each
 * permission against MyApplication and stops at the first missing one. The user's answer to the
 * system prompt reaches the front activity's onRequestPermissionsResult with request code 1, not
 * the callback, which has already been told denied. The scanner and the dialler depend on another
 * app handling their intents, and a failure to start the scanner is only logged.
 */
package com.ralreno.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;

import com.ralreno.oncon.application.MyApplication;

import unnamed.PermissionCallback;

/**
 * Device helpers: runtime permissions, the dialler, the device id and the QR scanner.
 */
public class DialUtil {

    /**
     * Calls back granted when the app holds all the permissions; otherwise asks the screen in
     * front for them and calls back denied.
     */
    public static void requestPermissions(PermissionCallback callback, String... permissions) {
        MyApplication app = MyApplication.getInstance();
        for (String p : permissions) {
            if (app.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                Activity activity = app.mActivityManager.getCurrentActivity();
                if (activity != null) {
                    // The whole list is requested, not only the missing permission. With no
                    // activity in front, nothing is asked, and the callback still hears denied.
                    activity.requestPermissions(permissions, 1);
                }
                callback.onDenied(permissions);
                return;
            }
        }
        callback.onPermissionGranted(permissions);
    }

    /** The device's id (the IMEI is not readable by apps on current Android). */
    public static String getImei(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null id becomes "", so callers always get a string.
        return id == null ? "" : id;
    }

    /** Opens the QR code scanner. */
    public static void startScan(Activity activity) {
        try {
            activity.startActivity(new Intent("com.google.zxing.client.android.SCAN"));
        } catch (Exception e) {
            Log.logException(e);
        }
    }


    public static boolean hasPermission(Context context, String permission) {
        // Checks this process's own pid and uid, unlike DeviceUtil.hasPermission, which also
        // accepts a calling process's grant.
        return context.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    /** Opens the dialler with the number filled in. */
    public static void dial(Context context, String number) {
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }
}
