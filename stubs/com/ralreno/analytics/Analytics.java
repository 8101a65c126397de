package com.ralreno.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the analytics SDK's page and event tracking: it keeps what the app reports and
 * sends nothing.
 */
public class Analytics {

    public static final List<String> tracked = new ArrayList<>();

    public static synchronized void trackPage(String page) {
        tracked.add("page:" + page);
    }

    public static synchronized void trackEvent(Context context, String event, String label, Object extra) {
        tracked.add("event:" + event);
    }
}
