/*
 * Builds the app's directories under the internal files and cache dirs once, in init, and hands
 * out their paths with a trailing separator.
 */
package unnamed;

import android.content.Context;

import java.io.File;

/**
 * Where the app keeps its files; set from the application at start.
 */
public class StoragePath {

    /** The unpacked skin/template package, ending with a separator. */
    public static String skinDir;

    private static String appDir, cacheDir, logDir, imageDir;

    public static void init(Context context) {
        // The separator is appended so callers can join a file name directly, as in skinDir +
        // "a.png".
        skinDir = new File(context.getFilesDir(), "skin").getAbsolutePath() + File.separator;
        // mkdirs creates any missing parents, and its result is not checked; an existing dir is
        // left as is.
        new File(skinDir).mkdirs();
        appDir = new File(context.getFilesDir(), "apps").getAbsolutePath() + File.separator;
        // This dir lives under the system cache dir, which Android may clear when storage runs
        // low, so its files can vanish between runs.
        cacheDir = new File(context.getCacheDir(), "apps").getAbsolutePath() + File.separator;
        logDir = new File(context.getFilesDir(), "log").getAbsolutePath() + File.separator;
        imageDir = new File(context.getFilesDir(), "image").getAbsolutePath() + File.separator;
        for (String dir : new String[]{appDir, cacheDir, logDir, imageDir}) {
            new File(dir).mkdirs();
        }
    }

    /** The app centre's downloaded and unpacked app packages, ending with a separator. */
    public static String getAppDir() {
        // Null, like skinDir and the other paths, until init has run.
        return appDir;
    }

    /** The app centre's cached files (app logos), ending with a separator. */
    public static String getCacheDir() {
        return cacheDir;
    }

    /** The app's log files, ending with a separator. */
    public static String getLogDir() {
        return logDir;
    }

    /** Images the user saves (group QR codes), ending with a separator. */
    public static String getImageDir() {
        return imageDir;
    }
}
