package com.ralreno.oncon.app.im.data;

/**
 * A share from another screen or app into a chat, pending until the chat screen has sent it.
 */
public class ShareManager {

    private static final ShareManager instance = new ShareManager();

    private volatile boolean pending;

    public static ShareManager getInstance() {
        return instance;
    }

    public void start() {
        pending = true;
    }

    public boolean isPending() {
        return pending;
    }

    public void complete() {
        pending = false;
    }
}
