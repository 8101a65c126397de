/*
 * Helpers that treat a null or empty path as absent. deleteDir removes each folder's contents
 * before the folder itself, because only an empty folder can be deleted. readBytes loads the whole
 * file into memory.
 */
package com.ralreno.core.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FileUtil {

    public static boolean exists(String path) {
        return path != null && path.length() > 0 && new File(path).exists();
    }

    /** Deletes the directory with all it holds. */
    public static void deleteDir(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                deleteDir(f);
            }
        }
        dir.delete();
    }

    public static void deleteFile(String path) {
        if (exists(path)) {
            new File(path).delete();
        }
    }

    public static byte[] readBytes(String path) throws IOException {
        return Files.readAllBytes(new File(path).toPath());
    }
}
