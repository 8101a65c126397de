package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for MiPush's receiver, which no registry here serves: the push service's broadcasts
 * (MiPushClient, action com.xiaomi.mipush.RECEIVE_MESSAGE) hand on a command result (a register
 * result also to onReceiveRegisterResult) or a click on a notification.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        MiPushCommandMessage command = (MiPushCommandMessage) intent.getSerializableExtra("command");
        if (command != null) {
            if (MiPushClient.COMMAND_REGISTER.equals(command.getCommand())) {
                onReceiveRegisterResult(context, command);
            }
            onCommandResult(context, command);
        }
        MiPushMessage clicked = (MiPushMessage) intent.getSerializableExtra("clicked");
        if (clicked != null) {
            onNotificationMessageClicked(context, clicked);
        }
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }

    /**
     * This stub's onReceive never calls this, unlike MiPush, which reports arriving notifications
     * here, and it never reaches onReceivePassThroughMessage either.
     */
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }
}
