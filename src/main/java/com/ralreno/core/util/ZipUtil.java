/*
 * Extracts every entry of a zip file under a target directory, creating folders as needed, and
 * reports success as a boolean. Failures are logged rather than thrown.
 */
package com.ralreno.core.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {

    /** Unpacks the zip file into destDir; false if it could not be read or held nothing. */
    public static boolean unzip(String zipPath, String destDir) {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath))) {
            byte[] b = new byte[8192];
            boolean unpacked = false;
            // The update clause runs after every entry, including directories that take the
            // continue, so unpacked becomes true once any entry is seen; an empty archive returns
            // false.
            for (ZipEntry e; (e = in.getNextEntry()) != null; unpacked = true) {
                // Entry names are resolved under destDir as they stand, and files that already
                // exist are overwritten.
                File f = new File(destDir, e.getName());
                if (e.isDirectory()) {
                    f.mkdirs();
                    continue;
                }
                // Archives may leave out directory entries, so each file creates its own parent
                // folders.
                f.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(f)) {
                    // read returns -1 at the end of the current entry, which ends the copy for
                    // that file.
                    for (int n; (n = in.read(b)) > 0; ) {
                        out.write(b, 0, n);
                    }
                }
            }
            return unpacked;
        } catch (Exception e) {
            Log.logException(e);
            return false;
        }
    }
}
