package com.ralreno.oncon.app.im.data;

/** Refreshes the chat list's unread state; the chat area brings the sync. */
public class ImSyncManager {

    private static final ImSyncManager instance = new ImSyncManager();

    public static ImSyncManager getInstance() {
        return instance;
    }

    public void refresh() {
    }
}
