package com.ralreno.oncon.app.im.data;

import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.MemberData;

import unnamed.AccountSession;
import unnamed.MemberDao;

/** The chat data: groups (the chat area brings them) and contacts' display names. */
public class ImDataManager {

    /** A chat group. */
    public static class GroupData {
        public String circleUrl;
    }

    /** Names of contacts. */
    public static class ContactManager {
        /** The member's name in the current enterprise, else the number itself. */
        public String getDisplayName(String mobile, boolean useRemark, boolean withMobile) {
            MemberData member = new MemberDao(AccountSession.getInstance().getUsername())
                    .findMember(MyApplication.getInstance().mPreferencesMan.getEnterCode(), mobile);
            return member != null && member.name.length() > 0 ? member.name : mobile;
        }
    }

    private static final ImDataManager instance = new ImDataManager();
    private final ContactManager contactManager = new ContactManager();

    public static ImDataManager getInstance() {
        return instance;
    }

    /** The group chat with the id, or null for a one-to-one chat. */
    public GroupData getGroup(String id) {
        return null;
    }

    public ContactManager getContactManager() {
        return contactManager;
    }
}
