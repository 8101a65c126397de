package com.heytap.msp.push.callback;

/** Stand-in for the OPPO (Heytap) push SDK's notification switch read callback (see HeytapPushManager). */
public interface IGetAppNotificationCallBackService {

    void onGetAppNotificationSwitch(int code, int appSwitch);
}
