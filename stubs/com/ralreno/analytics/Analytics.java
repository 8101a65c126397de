package com.ralreno.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the analytics SDK, which is not served: it keeps the events, user, page and sync
 * records the app reports, and sends nothing.
 */
public class Analytics {

    private static final List<String> events = new ArrayList<>();
    private static String user;
    private static String currentPage;
    private static final List<SyncRecord> syncRecords = new ArrayList<>();

    public static synchronized void onEvent(Context context, String event, String label, Object extra) {
        events.add(event);
    }

    public static synchronized void setUser(String username, String mobile, String deviceInfo) {
        user = username;
    }

    public static synchronized void setCurrentPage(String page) {
        currentPage = page;
    }

    public static synchronized void logSync(SyncRecord record) {
        syncRecords.add(record);
    }
}
