/*
 * Singleton that starts WeexActivity from the application context, with the url and app_id extras.
 */
package com.ralreno.oncon.weex;

import android.content.Intent;

import com.ralreno.oncon.application.MyApplication;

/**
 * The app's entry to Weex pages: opens a page by url, or an app's offline page by app id.
 */
public class WeexSDK {

    private static final WeexSDK instance = new WeexSDK();

    public static WeexSDK getInstance() {
        return instance;
    }

    public void openWeexActivity(String url) {
        // An empty app_id makes WeexActivity load the url directly.
        openWeexActivity(url, "");
    }

    public void openWeexActivity(String url, String appId) {
        Intent intent = new Intent(MyApplication.getInstance(), WeexActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("app_id", appId);
        // Starting an activity from the application context rather than from an activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApplication.getInstance().startActivity(intent);
    }
}
