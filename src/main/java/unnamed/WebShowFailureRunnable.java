/*
 * Posted to the UI thread when a foreground web download fails. It shows the failure toast and
 * hides the loading indicator.
 */
package unnamed;

import com.ralreno.oncon.R;

class WebShowFailureRunnable implements Runnable {
    final WebDownloadListener listener;

    WebShowFailureRunnable(WebDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.controller.showToast(R.string.download_failed);
        listener.controller.hideLoading();
    }
}
