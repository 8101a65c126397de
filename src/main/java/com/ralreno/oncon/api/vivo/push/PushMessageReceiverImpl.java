package com.ralreno.oncon.api.vivo.push;

import android.content.Context;

import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

import unnamed.PushConfig;
import unnamed.PushUtils;

public class PushMessageReceiverImpl extends OpenClientPushMessageReceiver {
    /**
     * A click passes the notification's skip content to PushUtils; the reg id is uploaded with
     * the vivo app id.
     */
    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage upsNotificationMessage) {
        // 点击执行的方法
        PushUtils.handleNotificationClick(upsNotificationMessage.getSkipContent());
    }

    @Override
    public void onReceiveRegId(Context context, String regId) {
        PushUtils.uploadToken(context, PushConfig.getInstance().vivoAppId, regId);
    }
}
