/*
 * Hands out one-to-one chats, cached per chat id and rebuilt whenever the account's connection
 * changes, and group rooms fetched from the connection on each call. Ids get the chat or group
 * domain appended to form the address, and any failure yields null.
 */
package unnamed;

import java.util.HashMap;

import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jxmpp.jid.impl.JidCreate;

/**
 * The chats of the current connection: one-to-one chats by the other user's id, group rooms by the
 * group's id.
 */
public class ChatManager {

    private static final ChatManager instance = new ChatManager();

    private final HashMap<String, Chat> chats = new HashMap<>();
    private Object connection;

    public static ChatManager getInstance() {
        return instance;
    }

    public synchronized Chat getChat(String chatId) {
        try {
            // A new connection makes the cached chats stale, so the cache is dropped and the new
            // connection remembered before the lookup.
            if (connection != AccountManager.getInstance().getConnection()) {
                chats.clear();
                connection = AccountManager.getInstance().getConnection();
            }
            Chat chat = chats.get(chatId);
            if (chat == null) {
                chat = org.jivesoftware.smack.chat.ChatManager.getInstanceFor(AccountManager.getInstance().getConnection())
                        .createChat(JidCreate.entityBareFrom(chatId + "@" + ServerConfig.chatDomain));
                chats.put(chatId, chat);
            }
            return chat;
        } catch (Exception e) {
            // Errors such as a malformed address or a missing connection give null, so callers
            // must check.
            return null;
        }
    }

    public MultiUserChat getMultiUserChat(String groupId) {
        try {
            return MultiUserChatManager.getInstanceFor(AccountManager.getInstance().getConnection())
                    .getMultiUserChat(JidCreate.entityBareFrom(groupId + "@" + ServerConfig.groupDomain));
        } catch (Exception e) {
            return null;
        }
    }
}
