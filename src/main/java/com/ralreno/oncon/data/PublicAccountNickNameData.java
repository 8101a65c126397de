/*
 * Singleton that passes an account id to PersonInfoLoader as the number, so accounts share the
 * person cache and its daily reload.
 */
package com.ralreno.oncon.data;

import unnamed.NickNameListener;

/**
 * The names of public accounts ("gz..." ids), which the nickname service also holds.
 */
public class PublicAccountNickNameData {

    private static final PublicAccountNickNameData instance = new PublicAccountNickNameData();

    public static PublicAccountNickNameData getInstance() {
        return instance;
    }

    /** The account's name as last loaded (null if none yet); a newer one goes to the listener. */
    public String loadNickNameEverDay(String id, NickNameListener listener) {
        NickNameBean bean = PersonInfoLoader.load(id, listener);
        // Only the name is passed back; a null bean, as before the first load finishes, gives
        // null.
        return bean == null ? null : bean.name;
    }
}
