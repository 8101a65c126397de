/*
 * Looks up members in the current account's database whose mobile equals the chat id and returns
 * the first, or null when none match.
 */
package unnamed;

import com.ralreno.oncon.data.MemberData;

import java.util.List;

/** The enterprise member a chat is with, found by the chat's id (a mobile). */
public class ChatLauncher {

    public static MemberData findMember(String chatId) {
        List<MemberData> members = new MemberDao(AccountSession.getInstance().getUsername()).findByMobile(chatId);
        return members.isEmpty() ? null : members.get(0);
    }
}
