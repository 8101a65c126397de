package com.ralreno.oncon.api.vivo.push;

import android.content.Context;

import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

import unnamed.PushUtils;

public class PushMessageReceiverImpl extends OpenClientPushMessageReceiver {
    /**
     * A click passes the notification's skip content to PushUtils; the reg id callback does
     * nothing.
     */
    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage upsNotificationMessage) {
        // 点击执行的方法
        PushUtils.handleNotificationClick(upsNotificationMessage.getSkipContent());
    }

    @Override
    public void onReceiveRegId(Context context, String s) {
    }
}
