/*
 * Progress listener for the hidden background update of a Weex package that launchWeexApp starts.
 * Nothing shows until the end. Failure releases the cache entry and posts a failure toast.
 * Completion releases the entry once and posts PluginRenameRunnable to move the temporary file
 * into place. Requires the controller's context to be an Activity.
 */
package unnamed;

import android.app.Activity;

import com.ralreno.oncon.data.PersonAppData;

class PluginDownloadListener implements DownloadCallback {
    final AppController controller;
    final PersonAppData app;

    PluginDownloadListener(AppController controller, PersonAppData app) {
        this.controller = controller;
        this.app = app;
    }

    @Override
    public void onTotalSize(String url, int size) {
        app.maxSize = size;
    }

    @Override
    public void onProgress(String url, int progress, int type) {
        // type 2: 失败; 0: 增量; 1: 已下载总量
        if (type == 2) {
            app.isDownloading.set(false);
            controller.getFileCache().release(app.app_install_url);
            ((Activity) controller.context).runOnUiThread(new PluginShowFailureRunnable(this));
            return;
        }
        if (type == 0) {
            app.downloadedSize += progress;
        } else if (type == 1) {
            app.downloadedSize = progress;
        }
        // Example: increments of 300 and 200 against a maxSize of 500 complete on the second call.
        if (app.downloadedSize >= app.maxSize && app.isDownloading.compareAndSet(true, false)) {
            // only the piece that completes the download hands it on, once
            controller.getFileCache().release(app.app_install_url);
            ((Activity) controller.context).runOnUiThread(new PluginRenameRunnable(this));
        }
    }
}
