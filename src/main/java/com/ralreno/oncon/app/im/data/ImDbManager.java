/*
 * Creates three helpers once and shares them. SenderFactory binds a new MessageSender to a chat,
 * and ListenerManager keeps the status and message listeners the screens register. GroupHelper
 * fills a group's members into its GroupEntity. Both the sender's chat type and the member loading
 * depend on the group list ImDataManager has loaded.
 */
package com.ralreno.oncon.app.im.data;

import com.ralreno.oncon.application.MyApplication;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.ApiResponse;
import unnamed.GroupMember;
import unnamed.GroupService;
import unnamed.MessageListener;
import unnamed.MessageSender;
import unnamed.MessageStatusListener;

/**
 * The chat's senders, the listeners of the open chat screens and the group members' loader.
 */
public class ImDbManager {

    private static final ImDbManager instance = new ImDbManager();

    private final SenderFactory senderFactory = new SenderFactory();
    private final ListenerManager listenerManager = new ListenerManager();
    private final GroupHelper groupHelper = new GroupHelper();

    public static ImDbManager getInstance() {
        return instance;
    }

    public SenderFactory getSenderFactory() {
        return senderFactory;
    }

    public ListenerManager getListenerManager() {
        return listenerManager;
    }

    public GroupHelper getGroupHelper() {
        return groupHelper;
    }

    /** Gives the sender of one chat. */
    public static class SenderFactory {

        /**
         * A new sender is made per call. An id missing from the loaded groups is bound as P2P, so
         * group chats get GROUP only once groups are loaded, and BATCH is never chosen here.
         */
        public MessageSender getSender(String chatId) {
            MessageSender sender = new MessageSender();
            sender.bind(chatId, ImDataManager.getInstance().getGroup(chatId) != null
                    ? ChatSession.ChatType.GROUP : ChatSession.ChatType.P2P);
            return sender;
        }
    }

    public static class ListenerManager {

        /**
         * Copy-on-write lists let callers loop over the returned lists while screens register or
         * unregister.
         */
        private final List<MessageStatusListener> statusListeners = new CopyOnWriteArrayList<>();
        private final List<MessageListener> messageListeners = new CopyOnWriteArrayList<>();

        public void addStatusListener(MessageStatusListener l) {
            statusListeners.add(l);
        }

        public void removeStatusListener(MessageStatusListener l) {
            statusListeners.remove(l);
        }

        public void addMessageListener(MessageListener l) {
            messageListeners.add(l);
        }

        public void removeMessageListener(MessageListener l) {
            messageListeners.remove(l);
        }

        /**
         * Returns the live list, so later registrations show in it.
         */
        public List<MessageStatusListener> getStatusListeners() {
            return statusListeners;
        }

        public List<MessageListener> getMessageListeners() {
            return messageListeners;
        }
    }

    public static class GroupHelper {

        /** Fills the group's members from the backend; synchronous. */
        public void loadMembers(String groupId) {
            // The group is looked up before the request. If the group is not loaded or the request
            // fails, the members stay as they were.
            GroupEntity group = ImDataManager.getInstance().getGroup(groupId);
            ApiResponse response = new GroupService(MyApplication.getInstance()).queryMembers(groupId);
            if (group != null && response.isSuccess()) {
                // Clear followed by addAll replaces the members, so a reader between the two calls
                // can see an empty list.
                group.members.clear();
                group.members.addAll((List<GroupMember>) response.getData());
            }
        }
    }
}
