package com.ralreno.oncon.application;

import android.content.Intent;

/**
 * Login and start-up steps shared by the screens.
 */
public class LoginHelper {

    /** Sends an in-app notice on the local bus. */
    public static void sendBroadcast(Intent intent) {
        LocalBroadcast.send(intent);
    }
}
