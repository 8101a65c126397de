/*
 * Walks the current user's apps for the enterprise code and employee id kept in the application's
 * preferences, and fetches each app's logo into the shared cache folder. An app is skipped when
 * its logo URL is empty or its file already exists, so repeated calls fetch only new logos.
 */
package com.ralreno.core.util;

import android.content.Context;

import com.ralreno.oncon.data.PersonAppData;

import java.io.File;

import unnamed.AccountSession;
import unnamed.AppDataManager;
import unnamed.FileDownloader;
import unnamed.StoragePath;

/**
 * Fills the app centre's cache: each app's logo is downloaded once to
 * "<cache dir><app_id>_<logo file name>", where AppController.loadAppLogo reads it.
 */
public class AppCacheUtil {

    public static void refresh(Context context) {
        AppDataManager manager = new AppDataManager(AccountSession.getInstance().getDatabase());
        String enterCode = ((com.ralreno.oncon.application.MyApplication) context.getApplicationContext()).mPreferencesMan.getEnterCode();
        String empId = ((com.ralreno.oncon.application.MyApplication) context.getApplicationContext()).mPreferencesMan.getEmpId();
        for (PersonAppData app : manager.getApps(enterCode, empId, 0)) {
            if (app.app_logo_url.length() == 0) {
                continue;
            }
            FileDownloader downloader = new FileDownloader();
            downloader.url = app.app_logo_url;
            // No separator is inserted between the cache dir and the id; for example, app id 7
            // with a logo URL ending in /img/a.png gives the name 7_a.png.
            downloader.savePath = StoragePath.getCacheDir() + app.app_id + "_"
                    + app.app_logo_url.substring(app.app_logo_url.lastIndexOf('/') + 1);
            if (!new File(downloader.savePath).exists()) {
                downloader.download();
            }
        }
    }
}
