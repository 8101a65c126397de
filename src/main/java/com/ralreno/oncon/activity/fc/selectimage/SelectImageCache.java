package com.ralreno.oncon.activity.fc.selectimage;

import java.util.ArrayList;

/** The images picked so far and the folder shown. */
public class SelectImageCache {

    public static ArrayList<String> selected;
    public static String folder = "";

    public static void init() {
        if (selected == null) {
            selected = new ArrayList<>();
        }
    }
}
