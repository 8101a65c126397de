/*
 * Manages the user's place in group chat rooms through Smack's MultiUserChat, with one shared
 * instance for the app. Rooms come from ChatManager by group id. Joining gates the rest: invite
 * joins first and gives up when that fails, and joinRooms walks the loaded groups. Failures are
 * logged, never thrown.
 */
package unnamed;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.app.im.data.GroupEntity;
import com.ralreno.oncon.app.im.data.ImDataManager;

import java.util.List;

import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jxmpp.jid.impl.JidCreate;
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
            // Rooms already joined are left alone, so repeated calls do not join twice and still
            // return true.
            if (!room.isJoined()) {
                // The room nickname is the account username made into a resource part; if that or
                // the join throws, the result is false.
                room.join(Resourcepart.from(AccountManager.getInstance().getUsername()));
            }
            return true;
        } catch (Exception e) {
            Log.error(LogTag.TAG, e.getMessage(), e);
            return false;
        }
    }

    /** Joins the rooms of the user's groups (a room is made when its first member joins). */
    public void joinRooms() {
        List<GroupEntity> groups = ImDataManager.getInstance().groups;
        // The online check runs before each room, so the loop stops as soon as the account goes
        // offline; a null group list joins nothing.
        for (int i = 0; groups != null && AccountManager.getInstance().isOnline() && i < groups.size(); i++) {
            joinRoom(ChatManager.getInstance().getMultiUserChat(groups.get(i).id));
        }
    }

    /** Invites the users (by their chat names) into the group's room. */
    public void invite(String groupId, List<String> users) {
        MultiUserChat room = ChatManager.getInstance().getMultiUserChat(groupId);
        if (!joinRoom(room)) {
            return;
        }
        for (String user : users) {
            try {
                // Each user becomes a bare address on the chat domain, so "u1" becomes "u1@" plus
                // ServerConfig.chatDomain. One failed invite is logged and the rest still go out.
                room.invite(JidCreate.entityBareFrom(user + "@" + ServerConfig.chatDomain), "");
            } catch (Exception e) {
                Log.error(LogTag.TAG, e.getMessage(), e);
            }
        }
    }

    /** Leaves the group's room. */
    public void leaveRoom(String groupId) {
        MultiUserChat room = ChatManager.getInstance().getMultiUserChat(groupId);
        try {
            // Null or unjoined rooms are skipped, so leaving twice does nothing.
            if (room != null && room.isJoined()) {
                room.leave();
            }
        } catch (Exception e) {
            Log.error(LogTag.TAG, e.getMessage(), e);
        }
    }
}
