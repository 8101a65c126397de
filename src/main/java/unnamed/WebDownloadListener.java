/*
 * Progress listener that openWebAppWithUrl uses for a foreground web package download. The total
 * size shows a waiting indicator and a failure shows a toast. The first report that reaches the
 * total posts WebOpenWhenDoneRunnable, which calls openWebAppWithUrl again with the stored id and
 * URL, so the launch check runs on the downloaded package. All UI work goes through the
 * controller's context, which must be an Activity.
 */
package unnamed;

import android.app.Activity;

import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.widget.WebViewUI;

class WebDownloadListener implements DownloadCallback {
    final AppController controller;
    final PersonAppData app;
    final WebViewUI ui;
    final String appId;
    final String loadUrl;

    WebDownloadListener(AppController controller, PersonAppData app, WebViewUI ui, String appId, String loadUrl) {
        this.controller = controller;
        this.app = app;
        this.ui = ui;
        this.appId = appId;
        this.loadUrl = loadUrl;
    }

    @Override
    public void onTotalSize(String url, int size) {
        app.maxSize = size;
        ((Activity) controller.context).runOnUiThread(new WebShowWaitingRunnable(this));
    }

    @Override
    public void onProgress(String url, int progress, int type) {
        // type 2: 失败; 0: 增量; 1: 已下载总量
        if (type == 2) {
            app.isDownloading.set(false);
            controller.getFileCache().release(app.app_install_url);
            ((Activity) controller.context).runOnUiThread(new WebShowFailureRunnable(this));
            return;
        }

        if (type == 0) {
            app.downloadedSize += progress;
        } else if (type == 1) {
            app.downloadedSize = progress;
        }

        // Example: with maxSize 800, a type 1 report of 800 replaces the running sum, meets the
        // total and posts the reopen.
        if (app.downloadedSize >= app.maxSize && app.isDownloading.compareAndSet(true, false)) {
            // only the piece that completes the download hands it on, once
            controller.getFileCache().release(app.app_install_url);
            ((Activity) controller.context).runOnUiThread(new WebOpenWhenDoneRunnable(this));
        }
    }
}
