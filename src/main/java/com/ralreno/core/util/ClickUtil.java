/*
 * Each call records its own time; for example, a call 400 ms after the previous one returns true
 * and one 600 ms after returns false.
 */
package com.ralreno.core.util;

/**
 * Tells a second tap that follows the last one too closely.
 */
public class ClickUtil {

    private static long lastClick;

    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        boolean fast = now - lastClick < 500;
        lastClick = now;
        return fast;
    }
}
