package com.ralreno.oncon.app.im.data;

import com.ralreno.oncon.data.MemberData;

import unnamed.AccountSession;
import unnamed.MemberDao;
import unnamed.NickNameListener;

/**
 * Names of members as chat shows them within one enterprise.
 */
public class MemberNameCache {

    private static final MemberNameCache instance = new MemberNameCache();

    public static MemberNameCache getInstance() {
        return instance;
    }

    /** The member's name in that enterprise, or null when the number is none of its members. */
    public String getName(String mobile, String enterCode, NickNameListener listener) {
        for (MemberData m : new MemberDao(AccountSession.getInstance().getUsername()).findByMobile(mobile)) {
            if (enterCode.equals(m.enter_code)) {
                return m.name;
            }
        }
        return null;
    }
}
