/*
 * Writes a JPEG thumbnail of a video frame to thumbPath and returns whether the write succeeded.
 */
package com.ralreno.core.util;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import java.io.FileOutputStream;

/** A video's first-frame picture. */
public class VideoUtil {

    public static boolean createThumbnail(String videoPath, String thumbPath) {
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
        if (bitmap == null) {
            // When no frame can be read, a blank 96×96 bitmap is written instead, so the thumbnail
            // file still appears for unreadable videos.
            bitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.RGB_565);
        }
        try (FileOutputStream out = new FileOutputStream(thumbPath)) {
            // Quality 85; the return value is compress's own success flag.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        } catch (Exception e) {
            Log.logException(e);
            return false;
        }
    }
}
