/*
 * Posted to the UI thread when a foreground Weex download fails. It shows the failure toast and
 * hides the loading indicator.
 */
package unnamed;

import com.ralreno.oncon.R;

class WeexShowFailureRunnable implements Runnable {
    final WeexDownloadListener listener;

    WeexShowFailureRunnable(WeexDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.controller.showToast(R.string.download_failed);
        listener.controller.hideLoading();
    }
}
