/*
 * One static set shared by every instance and guarded by synchronizing on it: start a download
 * only when hold returns true, and call release when it ends, failed or not.
 */
package unnamed;

import android.content.Context;

import java.util.HashSet;

/**
 * The app package files being downloaded, by url: a url is held while its download runs and
 * released when it ends, so one package is not downloaded twice at once.
 */
public class AppFileCache {

    private static final HashSet<String> held = new HashSet<>();

    public AppFileCache(Context context) {
    }

    /** Holds the url; false if it is held already. */
    public boolean hold(String url) {
        synchronized (held) {
            return held.add(url);
        }
    }

    public void release(String url) {
        synchronized (held) {
            held.remove(url);
        }
    }
}
