package com.heytap.msp.push.callback;

/** Stand-in for the OPPO (Heytap) push SDK's notification switch write callback (see HeytapPushManager). */
public interface ISetAppNotificationCallBackService {

    void onSetAppNotificationSwitch(int code);
}
