/*
 * Holds one conversation: its id, kind and display name, its in-memory message list, and an unread
 * counter that several threads may bump.
 */
package com.ralreno.oncon.app.im.data;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.ChatMessage;

/**
 * One conversation: its id (the other user's account, a group id, or comma-separated ids for a
 * batch), its name, the messages held in memory and the count of unread ones.
 */
public class ChatSession {

    /** The kind of a conversation; the one name for it on messages, sessions and files. */
    public enum ChatType {
        P2P, GROUP, BATCH
    }

    public final String id;
    public String name;
    /**
     * The list passed in is kept, not copied, so the caller and the session share it.
     */
    public final ArrayList<ChatMessage> messages;
    public final ChatType type;
    /**
     * Atomic so that increments from different threads are not lost; it starts at zero.
     */
    public final AtomicInteger unreadCount = new AtomicInteger(0);

    public ChatSession(String id, String name, ArrayList<ChatMessage> messages, ChatType type) {
        this.id = id;
        this.name = name;
        this.messages = messages;
        this.type = type;
    }
}
