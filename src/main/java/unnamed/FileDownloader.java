/*
 * Fetches a file over HTTP in two modes. The first is a one-shot download of url to savePath that
 * reports only true or false. The second is a tracked download into a directory: it reserves the
 * url in AppFileCache, streams sizes to a callback and must be ended with notifyFinished to free
 * the url. Only the Context constructor creates the cache, so the tracked mode needs it.
 */
package unnamed;

import android.content.Context;

import com.ralreno.core.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads url to savePath, blocking; a failed download leaves no file. Downloads of app packages
 * go through download(url, dir, callback, hidden), one at a time per url (AppFileCache).
 */
public class FileDownloader {

    public String savePath;
    public String url;
    private AppFileCache cache;

    public FileDownloader() {
    }

    public FileDownloader(Context context) {
        cache = new AppFileCache(context);
    }

    /**
     * Downloads url into dir under its own name, or as "<name without extension>_temp" when
     * hidden, telling the callback the size and each piece. False when the url is being
     * downloaded already; a failure throws.
     */
    public boolean download(String url, File dir, DownloadCallback callback, boolean hidden) throws Exception {
        // The url is reserved before any network work, and nothing in this method releases it,
        // neither on a true return nor on a throw; notifyFinished does.
        if (!cache.hold(url)) {
            return false;
        }
        // Stored so notifyFinished knows which reservation to release; a second tracked download
        // on the same object overwrites it.
        this.url = url;
        String name = url.substring(url.lastIndexOf('/') + 1);
        File file = new File(dir, hidden ? AppController.stripExtension(name) + "_temp" : name);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            file.delete();
            throw new java.io.IOException("HTTP " + conn.getResponseCode() + " for " + url);
        }
        if (callback != null) {
            // getContentLength gives -1 when the server sends no length, and the callback gets
            // that -1 as the size.
            callback.onTotalSize(url, conn.getContentLength());
        }
        dir.mkdirs();
        try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) {
                out.write(b, 0, n);
                if (callback != null) {
                    // Each call reports only this chunk's byte count, at most 8192, not a running
                    // total, so the callback must add them up itself.
                    callback.onProgress(url, n, 0);
                }
            }
        }
        return true;
    }

    /** Ends the last download: its url may be downloaded again. */
    public void notifyFinished(boolean success) {
        // Uses the url field, so it must follow the tracked download on this same object.
        cache.release(url);
    }

    /**
     * Blocking one-shot download of the url field into the savePath field, so both must be set
     * first. It allows 10 s to connect and 30 s per read. Any exception is logged, deletes the
     * partly written file and gives false; a non-200 reply gives false without touching the file.
     */
    public boolean download() {
        File file = new File(savePath);
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // Creates missing parent folders; savePath must name a file inside some folder, since
            // getParentFile is null otherwise.
            file.getParentFile().mkdirs();
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] b = new byte[8192];
                for (int n; (n = in.read(b)) > 0; ) {
                    out.write(b, 0, n);
                }
            }
            return true;
        } catch (Exception e) {
            Log.logException(e);
            file.delete();
            return false;
        }
    }
}
