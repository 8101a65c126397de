package com.ryg.dynamicload.internal;

import android.content.pm.PackageInfo;

/** Stand-in for dynamic-load-apk's loaded plugin: the plugin APK's package info. */
public class DLPluginPackage {

    public final PackageInfo packageInfo;

    DLPluginPackage(PackageInfo packageInfo) {
        this.packageInfo = packageInfo;
    }
}
