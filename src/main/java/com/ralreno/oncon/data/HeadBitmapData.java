/*
 * An in-memory cache of head pictures keyed by mobile number, held in a single shared instance.
 * loadHeadBitmap fetches a picture from the image server on a new thread, keeps it and calls back.
 * getBitmapLocalPath only computes a file path; the loading path here keeps pictures in memory
 * only.
 */
package com.ralreno.oncon.data;

import com.ralreno.oncon.application.MyApplication;

import android.graphics.Bitmap;

import java.io.File;
import java.util.HashMap;

import unnamed.ImageLoader;
import unnamed.ImageUrls;

/**
 * People's head pictures from the image server, kept once loaded.
 */
public class HeadBitmapData {

    public interface LoadHeadBitmapCallback {
        void headBitmapLoaded(String mobile, Bitmap bitmap);
    }

    /** When a kept picture is checked for a newer one. */
    public enum CHECK_timestamp {
        interval
    }

    private static final HeadBitmapData instance = new HeadBitmapData();

    /**
     * Guarded by the instance's monitor: getBitmap is synchronized, and the worker thread locks
     * the instance before storing.
     */
    private final HashMap<String, Bitmap> bitmaps = new HashMap<>();

    public static HeadBitmapData getInstance() {
        return instance;
    }

    /** Where the head picture of the account or mobile number is kept on the device. */
    public String getBitmapLocalPath(String mobile) {
        // For mobile "123" the path is the app's files directory, then "headpic/123.png".
        return new File(MyApplication.getInstance().getFilesDir(), "headpic" + File.separator + mobile + ".png")
                .getAbsolutePath();
    }

    public synchronized Bitmap getBitmap(String mobile) {
        return bitmaps.get(mobile);
    }

    /** Gives the kept picture now, then loads it again and calls back when it is loaded. */
    public void loadAndCallbackWhenUpd(String mobile, CHECK_timestamp check, LoadHeadBitmapCallback callback) {
        // Passes reload as true, so a fetch always starts; the check value is not consulted.
        loadHeadBitmap(mobile, true, callback);
    }

    /** Loads the picture on a worker thread unless it is kept and reload is false. */
    public void loadHeadBitmap(final String mobile, boolean reload, final LoadHeadBitmapCallback callback) {
        // With reload false and a kept picture, the callback runs at once on the caller's thread,
        // so the callback must not be null on this path.
        if (!reload && getBitmap(mobile) != null) {
            callback.headBitmapLoaded(mobile, getBitmap(mobile));
            return;
        }
        new Thread() {
            @Override
            public void run() {
                // The address is the avatar prefix followed directly by the mobile; a null result
                // stores nothing and skips the callback.
                Bitmap bitmap = ImageLoader.fetch(ImageUrls.AVATAR_PREFIX + mobile);
                if (bitmap != null) {
                    synchronized (HeadBitmapData.this) {
                        bitmaps.put(mobile, bitmap);
                    }
                    if (callback != null) {
                        // Runs on the worker thread, so a callback that changes views must post
                        // the change to the main thread.
                        callback.headBitmapLoaded(mobile, bitmap);
                    }
                }
            }
        }.start();
    }
}
