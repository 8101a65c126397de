/*
 * A single static slot that holds the last bitmap set until it is overwritten or set to null.
 */
package com.ralreno.core.util;

import android.graphics.Bitmap;

/**
 * The picture a screen hands to the next one (a cropped head picture) without putting it in an
 * intent.
 */
public class TempBitmapHolder {
    public static Bitmap bitmap;
}
