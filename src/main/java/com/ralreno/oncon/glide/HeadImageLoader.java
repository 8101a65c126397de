/*
 * Process-wide singleton around a bitmap map keyed by string; evict locks the instance while it
 * removes an entry, and evicting a key that is not there does nothing.
 */
package com.ralreno.oncon.glide;

import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * The head pictures shown on screen, kept in memory by key until evicted.
 */
public class HeadImageLoader {

    private static final HeadImageLoader instance = new HeadImageLoader();
    private final HashMap<String, Bitmap> cache = new HashMap<>();

    public static HeadImageLoader getInstance() {
        return instance;
    }

    /** Drops the picture kept for the key, so that it is read again. */
    public synchronized void evict(String key) {
        cache.remove(key);
    }
}
