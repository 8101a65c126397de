/*
 * Posted to the UI thread once the total size is known. It shows the loading indicator with the
 * waiting text until completion or failure hides it.
 */
package unnamed;

import com.ralreno.oncon.R;

class WebShowWaitingRunnable implements Runnable {
    final WebDownloadListener listener;

    WebShowWaitingRunnable(WebDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.controller.showLoading(R.string.waiting, true);
    }
}
