package unnamed;

import com.ralreno.core.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The skin/template package unpacked in StoragePath.skinDir and the files it offers.
 */
public class SkinManager {

    private static List<String> files;

    /** Unpacks the package into the skin dir. */
    public static boolean unzip(File zip) {
        File dir = new File(StoragePath.skinDir);
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            byte[] b = new byte[8192];
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                File out = new File(dir, entry.getName());
                if (!out.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                    return false;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    for (int n; (n = in.read(b)) > 0; ) {
                        os.write(b, 0, n);
                    }
                }
            }
            return true;
        } catch (Exception e) {
            Log.logException(e);
            return false;
        }
    }

    /** Whether skins are in use: true once the skin dir has been read. */
    public static boolean isActive() {
        return files != null;
    }

    /** Reads the skin dir again. */
    public static void reload() {
        List<String> names = new ArrayList<>();
        String[] list = new File(StoragePath.skinDir).list();
        if (list != null) {
            for (String name : list) {
                names.add(name);
            }
        }
        files = names;
    }
}
