/*
 * Stores each message as JSON keyed by chat id and message id. It keeps a map of every message
 * object read or written, so repeated lookups return the same instance. All public methods lock
 * the shared instance, which also guards that map. Status and time changes load the message, alter
 * it and write it back through update.
 */
package unnamed;

import android.database.Cursor;

import com.alibaba.fastjson.JSON;
import com.ralreno.oncon.app.im.data.ChatSession.ChatType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The logged-in account's chat messages (table im_message). A message read or written once stays
 * the same object while the app runs, so the sender, the screens and the store share its status.
 */
public class MessageStore {

    private static final MessageStore instance = new MessageStore();

    private final HashMap<String, ChatMessage> live = new HashMap<>();

    public static MessageStore getInstance() {
        return instance;
    }

    private SQLiteDatabase db() {
        return DatabaseManager.getInstance().getDatabase(AccountSession.getInstance().getDatabase());
    }

    /**
     * The key joins the account database, chat id and message id with "/", so the same ids under
     * two accounts map to different keys.
     */
    private String key(String chatId, String id) {
        return AccountSession.getInstance().getDatabase() + "/" + chatId + "/" + id;
    }

    private ChatMessage read(String chatId, String json) {
        ChatMessage m = JSON.parseObject(json, ChatMessage.class);
        // An object already held for this key wins and the freshly parsed copy is discarded, so
        // in-memory changes are not replaced by the stored JSON.
        ChatMessage held = live.get(key(chatId, m.messageId));
        if (held != null) {
            return held;
        }
        live.put(key(chatId, m.messageId), m);
        return m;
    }

    public synchronized ChatMessage getMessage(String chatId, String id) {
        ChatMessage held = live.get(key(chatId, id));
        if (held != null) {
            return held;
        }
        try (Cursor c = db().rawQuery("select json from im_message where chat_id = ? and msg_id = ?",
                new String[]{chatId, id})) {
            return c.moveToFirst() ? read(chatId, c.getString(0)) : null;
        }
    }

    /** The chat's messages, oldest first. */
    public synchronized List<ChatMessage> getMessages(String chatId) {
        List<ChatMessage> list = new ArrayList<>();
        // Ties in time fall back to rowid, which is insertion order.
        try (Cursor c = db().rawQuery("select json from im_message where chat_id = ? order by time, rowid",
                new String[]{chatId})) {
            while (c.moveToNext()) {
                list.add(read(chatId, c.getString(0)));
            }
        }
        return list;
    }

    /** The stored chats, each with the kind its latest message was stored with. */
    public synchronized Map<String, ChatType> getChats() {
        Map<String, ChatType> chats = new HashMap<>();
        try (Cursor c = db().rawQuery("select chat_id, json from im_message"
                + " where rowid in (select max(rowid) from im_message group by chat_id)", null)) {
            while (c.moveToNext()) {
                chats.put(c.getString(0), read(c.getString(0), c.getString(1)).chatType);
            }
        }
        return chats;
    }

    public synchronized void insert(String chatId, String sessionId, ChatMessage message, ChatType type) {
        message.chatType = type;
        // Registered in the cache before writing so that later reads return this same object.
        live.put(key(chatId, message.messageId), message);
        update(chatId, message);
    }

    /** Writes the message; a message kept before keeps its place among those of the same time. */
    public synchronized void update(String chatId, ChatMessage message) {
        // Insert-or-ignore followed by update keeps an existing row and its rowid, which keeps the
        // message's place among messages of equal time; a replace would give the row a new rowid.
        db().execSQL("insert or ignore into im_message (chat_id, msg_id) values (?, ?)", new Object[]{chatId, message.messageId});
        db().execSQL("update im_message set time = ?, json = ? where chat_id = ? and msg_id = ?",
                new Object[]{message.time, JSON.toJSONString(message), chatId, message.messageId});
    }

    public synchronized void updateSentStatus(String chatId, String id) {
        setStatus(chatId, id, ChatMessage.MessageStatus.STATUS_SENT);
    }

    public synchronized void markFailed(String chatId, String id) {
        setStatus(chatId, id, ChatMessage.MessageStatus.STATUS_ERROR);
    }

    /**
     * Called only from synchronized methods, so it runs under the store's lock; an unknown id does
     * nothing.
     */
    private void setStatus(String chatId, String id, ChatMessage.MessageStatus status) {
        ChatMessage m = getMessage(chatId, id);
        if (m != null) {
            m.status = status;
            update(chatId, m);
        }
    }

    public synchronized void updateTime(String chatId, String id, long time) {
        ChatMessage m = getMessage(chatId, id);
        if (m != null) {
            m.time = time;
            update(chatId, m);
        }
    }

    /** The message with the id, else (no id) the one sent at the time, else null. */
    public synchronized ChatMessage findMessage(String chatId, String id, long time) {
        if (id != null && id.length() > 0) {
            return getMessage(chatId, id);
        }
        // Loads the whole chat and returns the first message with exactly that time. A time of 0
        // never matches, so a missing id with time 0 gives null.
        for (ChatMessage m : getMessages(chatId)) {
            if (time != 0 && m.time == time) {
                return m;
            }
        }
        return null;
    }

    public synchronized void delete(String chatId, String id) {
        // Removing the entry from the cache as well stops a later getMessage from returning the
        // deleted object.
        live.remove(key(chatId, id));
        db().execSQL("delete from im_message where chat_id = ? and msg_id = ?", new Object[]{chatId, id});
    }
}
