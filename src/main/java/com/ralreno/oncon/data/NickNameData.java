/*
 * A process-wide singleton that hands every nickname request for a number straight to
 * PersonInfoLoader.load, so it shares that loader's session cache and its once-a-day reload rule.
 */
package com.ralreno.oncon.data;

import unnamed.NickNameListener;

/**
 * People's nicknames from the nickname service, reloaded once a day.
 */
public class NickNameData {

    private static final NickNameData instance = new NickNameData();

    public static NickNameData getInstance() {
        return instance;
    }

    /** The nickname as last loaded (null if none yet); a newer one goes to the listener. */
    public NickNameBean loadNickNameEverDay(String number, NickNameListener listener) {
        return PersonInfoLoader.load(number, listener);
    }
}
