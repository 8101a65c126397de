package com.ralreno.oncon.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives one local notice and hands it to its handler's finishNoti.
 */
public class OnNotiReceiver extends BroadcastReceiver {

    public interface NotiHandler {
        void finishNoti(String action);
    }

    private String action;
    private NotiHandler handler;

    public void setListener(String action, NotiHandler handler) {
        this.action = action;
        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (handler != null && action.equals(intent.getAction())) {
            handler.finishNoti(action);
        }
    }
}
