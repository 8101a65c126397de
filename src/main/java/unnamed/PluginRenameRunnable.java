/*
 * Finishes a background Weex package update on the UI thread: it checks the size again, hides
 * loading and renames the _temp file to the package name. Example: downloadDir + app_temp becomes
 * downloadDir + app.zip.
 */
package unnamed;

import java.io.File;

class PluginRenameRunnable implements Runnable {
    final PluginDownloadListener listener;

    PluginRenameRunnable(PluginDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (listener.app.downloadedSize >= listener.app.maxSize) {
            listener.controller.hideLoading();
            File source = new File(AppController.downloadDir + AppController.stripExtension(listener.controller.lastPathSegment(listener.app.app_install_url)) + "_temp");
            File target = new File(AppController.downloadDir + listener.controller.lastPathSegment(listener.app.app_install_url));
            source.renameTo(target);
        }
    }
}
