/*
 * Decides per number between chat and invite by asking MemberDao, opened for the given account,
 * for members with that mobile. One or more matches gives TYPE_CHAT; none gives TYPE_INVITE.
 */
package com.ralreno.oncon.app.im.data;

import android.content.Context;

import unnamed.MemberDao;

/**
 * Whether a number can be chatted with (a member of the account's enterprises) or only invited.
 */
public class ChatTypeHelper {

    public static final String TYPE_CHAT = "chat";
    public static final String TYPE_INVITE = "invite";

    private final MemberDao memberDao;

    /** For the account logged in with this number. */
    public ChatTypeHelper(Context context, String account) {
        memberDao = new MemberDao(account);
    }

    /** The chat type of the number (see getChatType). */
    public String query(String mobile) {
        return getChatType(mobile);
    }

    public String getChatType(String mobile) {
        return memberDao.findByMobile(mobile).size() > 0 ? TYPE_CHAT : TYPE_INVITE;
    }
}
