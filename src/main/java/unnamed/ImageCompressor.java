/*
 * Decodes a photo file at a reduced sample rate, scales it so its longer side is at most 1280
 * pixels, and writes it at quality 85. It gives false when the input can't be decoded or the write
 * fails.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;

/** Shrinks a photo to at most 1280 pixels a side, as JPEG. */
public class ImageCompressor {

    /** scale: the photo is first read at 1/scale; keepPng: PNG instead of JPEG. */
    public static boolean compress(String src, String dst, int scale, boolean keepPng) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A scale below 1 is raised to 1; the decoder treats inSampleSize as a power-of-two hint.
        options.inSampleSize = Math.max(1, scale);
        Bitmap bitmap = BitmapFactory.decodeFile(src, options);
        if (bitmap == null) {
            return false;
        }
        // A 4000x3000 photo read at scale 2 gives 2000x1500, ratio 0.64 and output 1280x960.
        // Images already within 1280 keep ratio 1 and are never enlarged.
        float ratio = Math.min(1f, 1280f / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Bitmap out = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * ratio)),
                Math.max(1, (int) (bitmap.getHeight() * ratio)), true);
        try (FileOutputStream fos = new FileOutputStream(dst)) {
            return out.compress(keepPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 85, fos);
        } catch (Exception e) {
            return false;
        }
    }
}
