/*
 * Offers a shared instance whose save writes a bitmap as PNG after creating the parent folders,
 * and a static helper that renders a view into a new ARGB_8888 bitmap.
 */
package com.ralreno.core.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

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

    /** What the view shows, drawn into a new bitmap of its size. */
    public static Bitmap fromView(View view) {
        // The view must already be laid out, because a width or height of 0 makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public void save(String path, Bitmap bitmap) throws IOException {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
