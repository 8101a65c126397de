package com.ralreno.core.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes bitmaps to files as PNG.
 */
public class BitmapSaver {

    private static final BitmapSaver instance = new BitmapSaver();

    public static BitmapSaver getInstance() {
        return instance;
    }

    public void save(String path, Bitmap bitmap) throws IOException {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
