package com.ralreno.oncon.app.im.data;

import com.ralreno.oncon.application.MyApplication;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.ChatMessage;
import unnamed.GroupDetailCache;
import unnamed.MessageStore;

/**
 * The chat side's shared data.
 */
public class ImDataManager {

    /** A chat group. */
    public static class GroupData {
        public String circleUrl;
    }

    /** Told when a chat's messages must be read again from the store. */
    public interface ReloadListener {
        void refreshMessageList();
    }

    private static final ImDataManager instance = new ImDataManager();

    private final Map<String, ChatSession> sessions = new ConcurrentHashMap<>();
    private final HashSet<String> muted = new HashSet<>();
    private final List<ReloadListener> reloadListeners = new CopyOnWriteArrayList<>();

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

    /** The conversations by id. */
    public Map<String, ChatSession> getSessionMap() {
        return sessions;
    }

    public void putSession(String id, ChatSession session) {
        sessions.put(id, session);
    }

    /** Keeps a message of the chat in its conversation. */
    public void addMessage(String chatId, ChatMessage message) {
        ChatSession session = sessions.get(chatId);
        if (session != null && !session.messages.contains(message)) {
            session.messages.add(message);
        }
    }

    /** A message received: into its conversation, unread unless the chat is open. */
    public void onMessageReceived(String chatId, ChatMessage message, ChatSession.ChatType type) {
        ChatSession session = sessions.get(chatId);
        if (session == null) {
            session = new ChatSession(chatId, "", new java.util.ArrayList<ChatMessage>(), type);
            sessions.put(chatId, session);
        }
        addMessage(chatId, message);
        if (!chatId.equals(UnreadManager.getInstance().getOpenChat())) {
            session.unreadCount.incrementAndGet();
        }
    }

    /** Deletes the message from the store and its conversation; the open screens read the chat again. */
    public void deleteMessage(String chatId, String messageId) {
        ChatMessage message = MessageStore.getInstance().getMessage(chatId, messageId);
        MessageStore.getInstance().delete(chatId, messageId);
        ChatSession session = sessions.get(chatId);
        if (session != null && message != null) {
            session.messages.remove(message);
        }
        for (ReloadListener l : reloadListeners) {
            l.refreshMessageList();
        }
    }

    public void addReloadListener(ReloadListener l) {
        reloadListeners.add(l);
    }

    public void removeReloadListener(ReloadListener l) {
        reloadListeners.remove(l);
    }

    public synchronized boolean isMessageMuted(String chatId) {
        return muted.contains(chatId);
    }

    public synchronized void setMessageMuted(String chatId, boolean mute) {
        if (mute) {
            muted.add(chatId);
        } else {
            muted.remove(chatId);
        }
    }
}
