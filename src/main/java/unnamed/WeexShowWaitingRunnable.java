/*
 * Posted to the UI thread once the Weex download's total size is known. It shows the loading
 * indicator with the wait text until completion or failure hides it.
 */
package unnamed;

import com.ralreno.oncon.R;

class WeexShowWaitingRunnable implements Runnable {
    final WeexDownloadListener listener;

    WeexShowWaitingRunnable(WeexDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.controller.showLoading(R.string.wait, true);
    }
}
