package com.heytap.msp.push.callback;

/** Stand-in for the OPPO (Heytap) push SDK's register callback (see HeytapPushManager). */
public interface ICallBackResultService {

    void onRegister(int code, String registerId);

    void onUnRegister(int code);

    void onSetPushTime(int code, String time);

    void onGetNotificationStatus(int code, int status);

    void onError(int code, String message);

    void onGetPushStatus(int code, int status);
}
