package unnamed;

import com.ralreno.core.util.Log;

import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jxmpp.jid.parts.Resourcepart;

/**
 * Group rooms on the chat server.
 */
public class GroupManager {

    private static final GroupManager instance = new GroupManager();

    public static GroupManager getInstance() {
        return instance;
    }

    /** Joins the room under the user's IM name; false when that fails. */
    public boolean joinRoom(MultiUserChat room) {
        if (room == null) {
            return false;
        }
        try {
            if (!room.isJoined()) {
                room.join(Resourcepart.from(AccountManager.getInstance().getUsername()));
            }
            return true;
        } catch (Exception e) {
            Log.error(LogTag.TAG, e.getMessage(), e);
            return false;
        }
    }
}
