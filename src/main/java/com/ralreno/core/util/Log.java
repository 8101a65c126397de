/*
 * Thin wrappers over android.util.Log that pass every message through String.valueOf, so a null
 * message is logged as the text "null" and never reaches the platform call as null. The forms
 * without a tag use AppConfig.LOG_TAG.
 */
package com.ralreno.core.util;

/**
 * The app's log, written to android.util.Log under AppConfig.LOG_TAG unless a tag is given.
 */
public class Log {

    public static void d(String msg) {
        android.util.Log.d(AppConfig.LOG_TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg, Throwable t) {
        android.util.Log.e(tag, String.valueOf(msg), t);
    }

    public static void error(Throwable t) {
        logException(t);
    }

    /**
     * Uses the throwable's toString as the message and also logs its stack trace; error(Throwable)
     * goes through here.
     */
    public static void logException(Throwable t) {
        android.util.Log.e(AppConfig.LOG_TAG, String.valueOf(t), t);
    }

    public static void v(String msg) {
        android.util.Log.v(AppConfig.LOG_TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, String.valueOf(msg));
    }

    public static void i(int value) {
        android.util.Log.i(AppConfig.LOG_TAG, String.valueOf(value));
    }

    /** Logs a failure. */
    public static void e(String msg) {
        android.util.Log.e(AppConfig.LOG_TAG, String.valueOf(msg));
    }
}
