package com.ralreno.oncon.app.im.data;

import unnamed.ChatMessage;
import unnamed.MessageSender;
import unnamed.MessageStore;

/**
 * The open chat and the unread counts; read reports go to the senders over the chat server.
 */
public class UnreadManager {

    private static final UnreadManager instance = new UnreadManager();

    private volatile String openChat;

    public static UnreadManager getInstance() {
        return instance;
    }

    public String getOpenChat() {
        return openChat;
    }

    public void enterChat(String chatId) {
        openChat = chatId;
    }

    public void leaveChat(String chatId) {
        if (chatId != null && chatId.equals(openChat)) {
            openChat = null;
        }
    }

    public void markRead(ChatSession session) {
        session.unreadCount.set(0);
    }

    public int getUnreadP2PCount() {
        int count = 0;
        for (ChatSession s : ImDataManager.getInstance().getSessionMap().values()) {
            if (s.type == ChatSession.ChatType.P2P) {
                count += s.unreadCount.get();
            }
        }
        return count;
    }

    /** Tells the sender of each received message of a one-to-one chat not yet reported that it was read. */
    public void sendReadReport(ChatSession session) {
        if (session.type != ChatSession.ChatType.P2P) {
            return;
        }
        for (ChatMessage m : MessageStore.getInstance().getMessages(session.id)) {
            if (m.direction == ChatMessage.MessageDirection.RECEIVE_MESSAGE && m.readStatus == ChatMessage.ReadStatus.UNREAD) {
                MessageSender.getInstance().sendFeedback(session.id, m.messageId, false);
                m.readStatus = ChatMessage.ReadStatus.READ;
                MessageStore.getInstance().update(session.id, m);
            }
        }
    }
}
