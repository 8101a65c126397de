/*
 * Runs FileDownloader on the caller's thread until it finishes, then reports the result to the
 * optional listener and keeps an error text on failure.
 */
package unnamed;

import java.io.File;

/**
 * Downloads url to path, blocking, and tells the listener how it went.
 */
public class DownloadTask {

    public interface Listener {
        void onProgress(long current, long total);

        void onSuccess();

        void onError();
    }

    public String url;
    public String path;
    public Listener listener;
    private String error = "";

    public boolean download() {
        FileDownloader downloader = new FileDownloader();
        downloader.url = url;
        downloader.savePath = path;
        // A null or empty url counts as a failure, and no download is started.
        boolean ok = url != null && !url.isEmpty() && downloader.download();
        if (listener != null) {
            if (ok) {
                // Progress is reported only once, after success, as the saved file's size against
                // itself.
                long size = new File(path).length();
                listener.onProgress(size, size);
                listener.onSuccess();
            } else {
                listener.onError();
            }
        }
        if (!ok) {
            error = "download failed: " + url;
        }
        return ok;
    }

    public String getError() {
        return error;
    }
}
