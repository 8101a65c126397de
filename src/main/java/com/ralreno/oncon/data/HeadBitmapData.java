package com.ralreno.oncon.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ralreno.oncon.application.MyApplication;

import java.io.File;

/**
 * Head pictures of accounts and contacts, kept as files by mobile number.
 */
public class HeadBitmapData {

    public interface LoadHeadBitmapCallback {
        void onLoaded(String mobile, Bitmap bitmap);
    }

    private static final HeadBitmapData instance = new HeadBitmapData();

    public static HeadBitmapData getInstance() {
        return instance;
    }

    /** Where the head picture of the mobile number is kept. */
    public String getBitmapLocalPath(String mobile) {
        return new File(MyApplication.getInstance().getFilesDir(), "headpic" + File.separator + mobile + ".png")
                .getAbsolutePath();
    }

    /** The kept head picture, or null; the callback, when given, is called with it. */
    public Bitmap loadHeadBitmap(String mobile, boolean fromCache, LoadHeadBitmapCallback callback) {
        Bitmap bitmap = BitmapFactory.decodeFile(getBitmapLocalPath(mobile));
        if (callback != null) {
            callback.onLoaded(mobile, bitmap);
        }
        return bitmap;
    }
}
