/*
 * Sends the ONCON_FRIENDCIRCLE_CHANGED action, with no extras, through LocalBroadcast, for whoever
 * has registered for it.
 */
package com.ralreno.oncon.activity.friendcircle;

import android.content.Intent;

import com.ralreno.oncon.application.LocalBroadcast;

/** Tells the app the friend circle has news (local notice ONCON_FRIENDCIRCLE_CHANGED). */
public class FriendCircleNotifier {

    public static void notifyChanged() {
        LocalBroadcast.send(new Intent("ONCON_FRIENDCIRCLE_CHANGED"));
    }
}
