/*
 * Takes a message that has been received or sent and stores it under the chat it belongs to. A
 * recall notice rewrites the stored message it refers to. A new message is inserted and then
 * reported to ImDataManager, which keeps the conversation list and unread counts. The application
 * context comes from MyApplication's instance.
 */
package unnamed;

import android.content.Context;

import com.ralreno.oncon.app.im.data.ChatSession;
import com.ralreno.oncon.app.im.data.ImDataManager;
import com.ralreno.oncon.application.MyApplication;

/**
 * Where incoming messages enter the app: the store and the conversation (unread count) they
 * belong to.
 */
public class AppContextHolder {

    private static final AppContextHolder instance = new AppContextHolder();

    public static AppContextHolder getInstance() {
        return instance;
    }

    /**
     * False until the application object exists, after which getContext returns it.
     */
    public boolean isInitialized() {
        return MyApplication.getInstance() != null;
    }

    public Context getContext() {
        return MyApplication.getInstance();
    }

    public void addMessage(ChatMessage msg, ChatSession.ChatType chatType, boolean isGroup) {
        // Group messages and messages this user sent are filed under the recipient, and received
        // one-to-one messages under the sender. For example, a message from "a" to "me" is filed
        // under "a".
        String chatId = isGroup || msg.direction == ChatMessage.MessageDirection.SEND_MESSAGE ? msg.to : msg.from;
        MessageStore store = MessageStore.getInstance();
        ChatMessage old = store.getMessage(chatId, msg.messageId);
        // A recall notice is never stored as a new message; it only replaces the content and kind
        // of the message with the same id, and it is dropped when no such message is stored.
        if (msg.kind == ChatMessage.MessageKind.TYPE_REPEAL) {
            if (old != null) {
                old.content = msg.content;
                old.kind = msg.kind;
                store.update(chatId, old);
            }
            return;
        }
        // A message whose id is already stored is ignored, so a message delivered again is neither
        // stored nor counted twice.
        if (old == null) {
            store.insert(chatId, chatId, msg, chatType);
            ImDataManager.getInstance().onMessageReceived(chatId, msg, chatType);
        }
    }
}
