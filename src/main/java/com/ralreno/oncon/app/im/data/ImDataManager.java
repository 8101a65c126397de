/*
 * Holds the chat state shared across the app in one singleton created with the class: the group
 * list from GroupService, conversations by id, muted chat ids and reload listeners. Groups are
 * replaced as a whole on reload. Conversations fill from MessageStore in reloadConversations and
 * from incoming messages in onMessageReceived. GroupEntity and ImDbManager read and change the
 * group list through getGroup, addGroup and removeGroup.
 */
package com.ralreno.oncon.app.im.data;

import android.text.TextUtils;

import com.ralreno.oncon.app.im.group.GroupInfo;
import com.ralreno.oncon.application.MyApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.ApiResponse;
import unnamed.GroupDetailCache;
import unnamed.GroupManager;
import unnamed.GroupService;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import unnamed.ChatMessage;
import unnamed.MessageStore;

/**
 * The chat side's shared data: the user's groups and the group types.
 */
public class ImDataManager {

    private static final ImDataManager instance = new ImDataManager();

    /** The user's groups; null until they are loaded. */
    public volatile List<GroupEntity> groups;

    private List<GroupInfo> groupTypes = new ArrayList<>();

    /** Told when a chat's messages must be read again from the store. */
    public interface ReloadListener {
        void refreshMessageList();
    }


    /**
     * A concurrent map, so threads can look up and add conversations at the same time.
     */
    private final Map<String, ChatSession> sessions = new ConcurrentHashMap<>();
    /**
     * A plain set, touched only inside the synchronized isMessageMuted and setMessageMuted.
     */
    private final HashSet<String> muted = new HashSet<>();
    /**
     * Copy-on-write, so a listener may add or remove listeners while being notified.
     */
    private final List<ReloadListener> reloadListeners = new CopyOnWriteArrayList<>();

    public static ImDataManager getInstance() {
        return instance;
    }

    public static boolean isInitialized() {
        // Always true, since the instance is created when the class loads.
        return instance != null;
    }

    /** Reads the conversations again from the local store: each stored chat, of its kind, with its messages. */
    public static void reloadConversations() {
        for (Map.Entry<String, ChatSession.ChatType> chat : MessageStore.getInstance().getChats().entrySet()) {
            // putIfAbsent keeps conversations already in memory, with their names and unread
            // counts. Only chats not yet known are added, each with an empty name and a copy of
            // its stored messages.
            instance.sessions.putIfAbsent(chat.getKey(), new ChatSession(chat.getKey(), "",
                    new ArrayList<>(MessageStore.getInstance().getMessages(chat.getKey())), chat.getValue()));
        }
    }

    /** The contacts' names and details. */
    public GroupDetailCache getContactController() {
        return GroupDetailCache.getInstance(MyApplication.getInstance());
    }

    /** Loads the user's groups from the backend; they stay as they were when that fails. */
    public void reloadGroups() {
        ApiResponse response = new GroupService(MyApplication.getInstance()).queryGroups();
        if (response.isSuccess()) {
            List<GroupEntity> loaded = (List<GroupEntity>) response.getData();
            for (GroupEntity group : loaded) {
                // members already loaded for a group are kept
                GroupEntity known = getGroup(group.id);
                if (known != null && group.members.isEmpty()) {
                    group.members.addAll(known.members);
                }
            }
            // A new list is swapped in, so readers holding the old one finish unaffected. Rooms
            // are then joined for the new set.
            groups = new CopyOnWriteArrayList<>(loaded);
            GroupManager.getInstance().joinRooms();
        }
    }

    /** The group chat with the id, or null for a one-to-one chat. */
    public GroupEntity getGroup(String id) {
        // Reading the field once means a concurrent reload cannot swap the list mid-loop. If
        // groups were never loaded, the result is null.
        List<GroupEntity> list = groups;
        for (int i = 0; list != null && i < list.size(); i++) {
            if (TextUtils.equals(id, list.get(i).id)) {
                return list.get(i);
            }
        }
        return null;
    }

    void addGroup(GroupEntity group) {
        // Creates the list when a group is created before any reload has run.
        if (groups == null) {
            groups = new CopyOnWriteArrayList<>();
        }
        groups.add(group);
    }

    void removeGroup(String id) {
        if (groups != null) {
            groups.remove(getGroup(id));
        }
    }

    public void setGroupTypes(List<GroupInfo> list) {
        groupTypes = list;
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
        // A message already present by equals is skipped. A chat with no conversation drops the
        // message.
        if (session != null && !session.messages.contains(message)) {
            session.messages.add(message);
        }
    }

    /** A message received: into its conversation, unread unless the chat is open. */
    public void onMessageReceived(String chatId, ChatMessage message, ChatSession.ChatType type) {
        ChatSession session = sessions.get(chatId);
        // The first message of an unknown chat creates its conversation with an empty name.
        if (session == null) {
            session = new ChatSession(chatId, "", new java.util.ArrayList<ChatMessage>(), type);
            sessions.put(chatId, session);
        }
        addMessage(chatId, message);
        // Unread grows only for chats other than the one UnreadManager reports as open.
        if (!chatId.equals(UnreadManager.getInstance().getOpenChat())) {
            session.unreadCount.incrementAndGet();
        }
    }

    /** Deletes the message from the store and its conversation; the open screens read the chat again. */
    public void deleteMessage(String chatId, String messageId) {
        // The message is fetched before the delete so the same object can be removed from the
        // conversation. Listeners are told even when nothing was found.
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
