package unnamed;

import com.ralreno.oncon.R;

class WebShowWaitingRunnable implements Runnable {
    final WebDownloadListener listener;

    WebShowWaitingRunnable(WebDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.controller.showProgress(R.string.waiting, true);
    }
}
