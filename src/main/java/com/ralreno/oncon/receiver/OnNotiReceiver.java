package com.ralreno.oncon.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

/**
 * Receives in-app notices and hands each to the listener set for its action.
 */
public class OnNotiReceiver extends BroadcastReceiver {

    /** Told the action of each notice received (screens and controllers implement it). */
    public interface Listener {
        void finishNoti(String action);
    }

    private final HashMap<String, Listener> listeners = new HashMap<>();

    public void setListener(String action, Listener listener) {
        listeners.put(action, listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Listener listener = listeners.get(intent.getAction());
        if (listener != null) {
            listener.finishNoti(intent.getAction());
        }
    }
}
