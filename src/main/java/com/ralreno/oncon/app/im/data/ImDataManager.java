package com.ralreno.oncon.app.im.data;

/**
 * The chat data in memory: conversations, groups and the contact name cache.
 */
public class ImDataManager {

    private static ImDataManager instance;

    public static synchronized ImDataManager getInstance() {
        if (instance == null) {
            instance = new ImDataManager();
        }
        return instance;
    }

    public static boolean isInitialized() {
        return instance != null;
    }

    /** Reads the conversations again from the local store. */
    public static void reloadConversations() {
    }
}
