/*
 * Receives progress for a foreground web package download started from openWebAppById and drives
 * the screen from it. Progress arrives off the UI thread, so every UI step is posted with
 * runOnUiThread to a small runnable that reads this listener's fields. Learning the total size
 * shows a waiting indicator. A failure shows a toast. Reaching the total opens the app in the same
 * web view. The app's isDownloading flag, claimed by AppController.downloadApp, is cleared on
 * failure or by the first report that reaches the total.
 */
package unnamed;

import android.app.Activity;

import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.widget.WebViewUI;

class ActivityDownloadListener implements DownloadCallback {
    final AppController controller;
    final PersonAppData app;
    final Activity activity;
    final MemberData memberData;
    final WebViewUI ui;

    ActivityDownloadListener(AppController controller, PersonAppData app, Activity activity, MemberData memberData, WebViewUI ui) {
        this.controller = controller;
        this.app = app;
        this.activity = activity;
        this.memberData = memberData;
        this.ui = ui;
    }

    @Override
    public void onTotalSize(String url, int size) {
        // Stored on the shared app object so that onProgress and ActivityOpenWhenDoneRunnable can
        // compare downloadedSize against it.
        app.maxSize = size;
        activity.runOnUiThread(new ActivityShowWaitingRunnable(this));
    }

    @Override
    public void onProgress(String url, int progress, int type) {
        // type 2: 失败; 0: 增量; 1: 已下载总量
        if (type == 2) {
            app.isDownloading.set(false);
            // The cache entry for the install URL is released on both the failure and the
            // completion path, so neither path leaves it held.
            controller.getFileCache().release(app.app_install_url);
            activity.runOnUiThread(new ActivityShowFailureRunnable(this));
            return;
        }
        if (type == 0) {
            app.downloadedSize += progress;
        } else if (type == 1) {
            app.downloadedSize = progress;
        }
        // Example: with maxSize 1000, increments of 600 and then 400 reach 1000, so the second
        // call releases the entry and posts the open step.
        if (app.downloadedSize >= app.maxSize && app.isDownloading.compareAndSet(true, false)) {
            // only the piece that completes the download hands it on, once
            controller.getFileCache().release(app.app_install_url);
            activity.runOnUiThread(new ActivityOpenWhenDoneRunnable(this));
        }
    }
}
