package com.ralreno.oncon.app.im.data;

import com.ralreno.oncon.application.MyApplication;

import unnamed.GroupDetailCache;

/**
 * The chat side's shared data.
 */
public class ImDataManager {

    /** A chat group. */
    public static class GroupData {
        public String circleUrl;
    }

    private static final ImDataManager instance = new ImDataManager();

    public static ImDataManager getInstance() {
        return instance;
    }

    public static boolean isInitialized() {
        return instance != null;
    }

    /** Reads the conversations again from the local store. */
    public static void reloadConversations() {
    }

    /** The contacts' names and details. */
    public GroupDetailCache getContactController() {
        return GroupDetailCache.getInstance(MyApplication.getInstance());
    }

    /** The group chat with the id, or null for a one-to-one chat. */
    public GroupData getGroup(String id) {
        return null;
    }
}
