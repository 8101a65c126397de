/*
 * Posted to the UI thread when the background update download fails. It shows the failure toast
 * and hides any loading indicator.
 */
package unnamed;

import com.ralreno.oncon.R;

class InstallShowFailureRunnable implements Runnable {
    final InstallDownloadListener listener;

    InstallShowFailureRunnable(InstallDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.controller.showToast(R.string.download_failed);
        listener.controller.hideLoading();
    }
}
