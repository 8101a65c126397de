/*
 * Maps broadcast actions to handlers: setListener registers one handler per action, and onReceive
 * looks up the incoming action and calls that handler with it.
 */
package com.ralreno.oncon.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

/**
 * Receives the app's in-app notices and tells the listener set for each action.
 */
public class OnNotiReceiver extends BroadcastReceiver {

    /** Told the action of each notice received (screens and controllers implement it). */
    public interface NotiHandler {
        void finishNoti(String action);
    }

    private final HashMap<String, NotiHandler> listeners = new HashMap<>();

    public void setListener(String action, NotiHandler listener) {
        // A second handler for the same action replaces the first; putting null makes onReceive
        // skip that action.
        listeners.put(action, listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents whose action has no handler, or that have no action at all, are ignored.
        NotiHandler listener = listeners.get(intent.getAction());
        if (listener != null) {
            listener.finishNoti(intent.getAction());
        }
    }
}
