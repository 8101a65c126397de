/*
 * Runs on the UI thread after the web download completes. It checks the size again, hides loading
 * and repeats openWebAppWithUrl with the original view, id and URL.
 */
package unnamed;

class WebOpenWhenDoneRunnable implements Runnable {
    final WebDownloadListener listener;

    WebOpenWhenDoneRunnable(WebDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (listener.app.downloadedSize >= listener.app.maxSize) {
            listener.controller.hideLoading();
            listener.controller.openWebAppWithUrl(listener.ui, listener.appId, listener.loadUrl);
        }
    }
}
