package unnamed;

import android.content.Context;

import java.io.File;

/**
 * Where the app keeps its files; set from the application at start.
 */
public class StoragePath {

    /** The unpacked skin/template package, ending with a separator. */
    public static String skinDir;

    public static void init(Context context) {
        skinDir = new File(context.getFilesDir(), "skin").getAbsolutePath() + File.separator;
        new File(skinDir).mkdirs();
    }
}
