/*
 * Runs on the UI thread when the Weex download completes. It checks the size again, hides loading
 * and calls launchWeexApp with no callback, so the install check runs again for the fragment.
 */
package unnamed;

class WeexOpenWhenDoneRunnable implements Runnable {
    final WeexDownloadListener listener;

    WeexOpenWhenDoneRunnable(WeexDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (listener.app.downloadedSize >= listener.app.maxSize) {
            listener.controller.hideLoading();
            listener.controller.launchWeexApp(listener.app, listener.memberData, null, listener.weexFragment);
        }
    }
}
