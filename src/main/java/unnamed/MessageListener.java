/*
 * Callback for chat messages: a loaded batch or a single update for one chat target, and a synced
 * batch without a target.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/** Told of messages arriving in, or updated in, a chat. */
public interface MessageListener {

    void onMessagesLoaded(String targetId, ArrayList<ChatMessage> messages);

    void onMessageUpdated(String targetId, ChatMessage message);

    void onMessagesSynced(List<ChatMessage> messages);
}
