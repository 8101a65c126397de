/*
 * Each getInstance call makes a new helper for one activity. handleActivityResult decodes the
 * image behind the result's URI, shows it in the view when one is given and, if upload is set,
 * passes it with the mobile number to AccountController. It returns quietly when there is no URI
 * or the data does not decode to an image, but an unreadable URI throws to the caller. The decoded
 * bitmap stays referenced until release is called.
 */
package com.ralreno.core.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;

import unnamed.AccountController;

/**
 * Takes the head picture a screen picked (request 20010 and the camera/crop codes), shows it and,
 * when asked, uploads it as the account's head picture.
 */
public class HeadImageHelper {

    private final Activity activity;
    private Bitmap bitmap;

    private HeadImageHelper(Activity activity) {
        this.activity = activity;
    }

    public static HeadImageHelper getInstance(Activity activity) {
        return new HeadImageHelper(activity);
    }

    public void handleActivityResult(int requestCode, Bitmap current, Intent data, ImageView view, String mobile,
                                     boolean upload) throws Exception {
        if (data == null || data.getData() == null) {
            return;
        }
        try (InputStream in = activity.getContentResolver().openInputStream(data.getData())) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        if (bitmap == null) {
            return;
        }
        if (view != null) {
            view.setImageBitmap(bitmap);
        }
        if (upload) {
            new AccountController(activity).updateHeadBitmap(mobile, bitmap);
        }
    }

    public void release() {
        bitmap = null;
    }
}
