/*
 * Keeps the current pick selection as static state that every screen shares. init creates the list
 * once and leaves an existing list alone. Until init runs, getSelectedList returns null.
 */
package com.ralreno.oncon.activity.fc.selectimage;

import java.util.ArrayList;
import java.util.List;

/** The pictures and videos picked so far and the folder shown. */
public class SelectImageCache {

    public static ArrayList<SelectImageData> selected;
    public static String folder = "";

    public static void init() {
        if (selected == null) {
            selected = new ArrayList<>();
        }
    }

    public static List<SelectImageData> getSelectedList() {
        return selected;
    }
}
