/*
 * Reads and clears the lock pattern through the application's preferences manager; the
 * constructor's context is not stored.
 */
package com.ralreno.oncon.widget.lockpattern;

import android.content.Context;

import com.ralreno.oncon.application.MyApplication;

/**
 * The account's gesture-lock pattern, kept in the preferences (empty when none is set).
 */
public class GestureLockHelper {

    public GestureLockHelper(Context context) {
    }

    public String getSavedPattern() {
        return MyApplication.getInstance().mPreferencesMan.getLockPattern();
    }

    /** Forgets the pattern; the next lock screen asks for a new one. */
    public void reset() {
        // Writes an empty string rather than removing the entry, so getSavedPattern then returns
        // empty.
        MyApplication.getInstance().mPreferencesMan.setLockPattern("");
    }
}
