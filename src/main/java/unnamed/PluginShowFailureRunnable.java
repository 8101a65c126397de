/*
 * Posted to the UI thread when a background Weex update fails. It shows the failure toast and
 * hides any loading indicator.
 */
package unnamed;

import com.ralreno.oncon.R;

class PluginShowFailureRunnable implements Runnable {
    final PluginDownloadListener listener;

    PluginShowFailureRunnable(PluginDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.controller.showToast(R.string.download_failed);
        listener.controller.hideLoading();
    }
}
