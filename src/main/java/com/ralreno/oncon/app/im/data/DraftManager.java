/*
 * Keeps one draft per chat id in a preferences file named after the current account's username.
 * The file is looked up on every call, so logging in as another account switches to that account's
 * drafts.
 */
package com.ralreno.oncon.app.im.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralreno.oncon.application.MyApplication;

import unnamed.AccountSession;

/**
 * The text typed and not sent in each chat, kept per account.
 */
public class DraftManager {

    private static final DraftManager instance = new DraftManager();

    public static DraftManager getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        return MyApplication.getInstance().getSharedPreferences("im_draft_" + AccountSession.getInstance().getUsername(),
                Context.MODE_PRIVATE);
    }

    public void saveDraft(String chatId, String text) {
        // apply writes in the background, and the same chat id overwrites the earlier draft.
        prefs().edit().putString(chatId, text).apply();
    }

    public String getDraft(String chatId) {
        // A chat with no saved draft reads back as an empty string.
        return prefs().getString(chatId, "");
    }
}
