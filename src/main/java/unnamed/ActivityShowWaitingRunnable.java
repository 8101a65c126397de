/*
 * Posted to the UI thread once the download's total size is known. It shows the loading indicator
 * with the wait text until the completion or failure step hides it.
 */
package unnamed;

import com.ralreno.oncon.R;

class ActivityShowWaitingRunnable implements Runnable {
    final ActivityDownloadListener listener;

    ActivityShowWaitingRunnable(ActivityDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.controller.showLoading(R.string.wait, true);
    }
}
