/*
 * Reads facts about the device and the app: whether the UI language is Chinese, a maker, model and
 * version line, the app's label, and whether this process or its caller holds a permission.
 */
package com.ralreno.core.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Locale;

public class DeviceUtil {

    public static boolean isChinese(Context context) {
        // Only the language code is compared, so both zh_CN and zh_TW count as Chinese.
        return Locale.CHINESE.getLanguage().equals(context.getResources().getConfiguration().locale.getLanguage());
    }

    /** Maker, model and Android version, for reports. */
    public static String getDeviceInfo(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }

    public static boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
