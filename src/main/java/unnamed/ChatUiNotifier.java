/*
 * Loops over the listeners registered with ImDbManager's listener manager and calls each in turn
 * on the calling thread. Status changes go through onMessageStatusChanged. For normal changes and
 * receipts its second and third arguments carry the chat id and "", but for failures they carry
 * the error code and message.
 */
package unnamed;

import com.ralreno.oncon.app.im.data.ImDbManager;

/**
 * Tells the chat screens' listeners (ImDbManager's listener manager) of new messages and status
 * changes.
 */
public class ChatUiNotifier {

    public static void notifyChanged(ChatMessage message) {
        for (MessageStatusListener l : ImDbManager.getInstance().getListenerManager().getStatusListeners()) {
            l.onMessageStatusChanged(message, message.chatId, "");
        }
    }

    public static void notifyFailed(ChatMessage message, String errorCode, String errorMessage) {
        for (MessageStatusListener l : ImDbManager.getInstance().getListenerManager().getStatusListeners()) {
            l.onMessageStatusChanged(message, errorCode, errorMessage);
        }
    }

    public static void notifyReceipt(String chatId, ChatMessage message) {
        for (MessageStatusListener l : ImDbManager.getInstance().getListenerManager().getStatusListeners()) {
            l.onMessageStatusChanged(message, chatId, "");
        }
    }

    public static void notifyMessage(String chatId, ChatMessage message) {
        // New or updated messages go to the separate message listeners, not the status ones.
        for (MessageListener l : ImDbManager.getInstance().getListenerManager().getMessageListeners()) {
            l.onMessageUpdated(chatId, message);
        }
    }
}
