/*
 * Reads one string from the private text_config preferences; an absent key gives "".
 */
package com.ralreno.core.util;

import android.content.Context;

/**
 * Texts the enterprise configures for the app's titles, kept in the "text_config" preferences;
 * "" where none is set.
 */
public class TextConfigUtil {

    public static String getText(Context context, String key) {
        return context.getSharedPreferences("text_config", Context.MODE_PRIVATE).getString(key, "");
    }
}
