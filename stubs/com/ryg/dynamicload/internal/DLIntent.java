package com.ryg.dynamicload.internal;

import android.content.Intent;

/**
 * Stand-in for dynamic-load-apk's intent, which no registry serves: names the plugin's package
 * and activity.
 */
public class DLIntent extends Intent {

    public DLIntent(String pluginPackage, String pluginClass) {
        setClassName(pluginPackage, pluginClass);
    }
}
