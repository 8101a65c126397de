/*
 * Unpacks a skin package into the skin dir and keeps a list of its file names, filled only by
 * reload.
 */
package unnamed;

import com.ralreno.core.util.ZipUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The skin/template package unpacked in StoragePath.skinDir and the files it offers.
 */
public class SkinManager {

    private static List<String> files;

    /** Unpacks the package into the skin dir. */
    public static boolean unzip(File zip) {
        return ZipUtil.unzip(zip.getAbsolutePath(), StoragePath.skinDir);
    }

    /** Whether skins are in use: true once the skin dir has been read. */
    public static boolean isActive() {
        // files stays null until reload has run, whatever the dir holds.
        return files != null;
    }

    /** Reads the skin dir again. */
    public static void reload() {
        List<String> names = new ArrayList<>();
        // File.list gives null when the dir is missing or unreadable; that case stores an empty
        // list, which still counts as active.
        String[] list = new File(StoragePath.skinDir).list();
        if (list != null) {
            for (String name : list) {
                names.add(name);
            }
        }
        files = names;
    }
}
