package com.ralreno.oncon.app.im.data;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.MessageListener;
import unnamed.MessageSender;
import unnamed.MessageStatusListener;

/**
 * The chat's senders and the listeners of the open chat screens.
 */
public class ImDbManager {

    private static final ImDbManager instance = new ImDbManager();

    private final SenderFactory senderFactory = new SenderFactory();
    private final ListenerManager listenerManager = new ListenerManager();

    public static ImDbManager getInstance() {
        return instance;
    }

    public SenderFactory getSenderFactory() {
        return senderFactory;
    }

    public ListenerManager getListenerManager() {
        return listenerManager;
    }

    /** Gives the sender of one chat. */
    public static class SenderFactory {

        public MessageSender getSender(String chatId) {
            MessageSender sender = new MessageSender();
            sender.bind(chatId, ImDataManager.getInstance().getGroup(chatId) != null
                    ? ChatSession.ChatType.GROUP : ChatSession.ChatType.P2P);
            return sender;
        }
    }

    public static class ListenerManager {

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

        public List<MessageStatusListener> getStatusListeners() {
            return statusListeners;
        }

        public List<MessageListener> getMessageListeners() {
            return messageListeners;
        }
    }
}
