/*
 * Runs on the UI thread once the foreground download reports its total. It checks the size again,
 * hides the loading indicator and sends the app back through launchWebApp with no callback, so the
 * install check runs again.
 */
package unnamed;

class ActivityOpenWhenDoneRunnable implements Runnable {
    final ActivityDownloadListener listener;

    ActivityOpenWhenDoneRunnable(ActivityDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (listener.app.downloadedSize >= listener.app.maxSize) {
            listener.controller.hideLoading();
            listener.controller.launchWebApp(listener.app, listener.memberData, null, listener.ui);
        }
    }
}
