/*
 * Posted to the UI thread when a foreground web download fails. It shows the download-failed toast
 * and hides the loading indicator that the waiting step opened.
 */
package unnamed;

import com.ralreno.oncon.R;

class ActivityShowFailureRunnable implements Runnable {
    final ActivityDownloadListener listener;

    ActivityShowFailureRunnable(ActivityDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.controller.showToast(R.string.download_failed);
        listener.controller.hideLoading();
    }
}
