/*
 * Keeps one shared cleaner and empties a folder's contents depth-first, deleting each subfolder's
 * files before the subfolder itself, while the folder passed in stays.
 */
package unnamed;

import android.content.Context;

import java.io.File;

/**
 * Empties cache folders.
 */
public class CacheCleaner {

    private static CacheCleaner instance;

    public static synchronized CacheCleaner getInstance(Context context) {
        if (instance == null) {
            instance = new CacheCleaner();
        }
        return instance;
    }

    /** Deletes everything in the folder and keeps the folder. */
    public void clear(File dir) {
        // listFiles gives null when dir is not a folder or cannot be read; then nothing is
        // deleted.
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File f : children) {
            if (f.isDirectory()) {
                clear(f);
            }
            f.delete();
        }
    }
}
