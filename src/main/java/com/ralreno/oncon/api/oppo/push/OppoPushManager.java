/*
 * Lazily created singleton that drives HeyTap push. register initializes the SDK and registers
 * with the key and secret from PushConfig, passing registerCallback. When onRegister fires, the
 * optional listener receives the result, and then the app-notification switch is queried; a
 * reading of 0 or 2 leads to a request to enable it. The three callbacks are built once in the
 * constructor and shared by every call. isSupported gates use on the manufacturer, a configured
 * app id and SDK support.
 */
package com.ralreno.oncon.api.oppo.push;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;
import com.heytap.msp.push.callback.IGetAppNotificationCallBackService;
import com.heytap.msp.push.callback.ISetAppNotificationCallBackService;
import com.ralreno.core.util.Log;

import unnamed.PushConfig;
import unnamed.PushUtils;

public class OppoPushManager {

    private OppoPushManager() {
        // Field initializers, including the "= null" ones declared below, run before this
        // constructor body, so these assignments are not overwritten.
        registerCallback = new ICallBackResultService() {
            @Override
            public void onUnRegister(int code) {
                Log.d("onUnRegister:" + code);
            }

            @Override
            public void onRegister(int code, String registerId) {
                Log.d("onRegister:" + code + ";" + registerId);
                // The listener is read when the callback fires, so one set after register but
                // before the result arrives still gets it.
                if (null != resultListener) {
                    // For example code 0 gives success true with "0" and the register id; any
                    // other code gives false with that code as text.
                    resultListener.onResult(0 == code, Integer.toString(code), registerId);
                }
                // 开关
                HeytapPushManager.getAppNotificationSwitch(appNotificationGetCallback);
            }

            @Override
            public void onSetPushTime(int code, String time) {
                Log.d("onSetPushTime:" + code + ";" + time);
            }

            @Override
            public void onGetNotificationStatus(int code, int status) {
                Log.d("onGetNotificationStatus:" + code + ";" + status);
            }

            @Override
            public void onError(int code, String message) {
                Log.d("onError:" + code + ";" + message);
            }

            @Override
            public void onGetPushStatus(int code, int status) {
                Log.d("onGetPushStatus:" + code + ";" + status);
            }
        };

        appNotificationGetCallback = new IGetAppNotificationCallBackService() {
            @Override
            public void onGetAppNotificationSwitch(int code, int appSwitch) {
                Log.d("onGetAppNotificationSwitch:" + code + ";" + appSwitch);
                // Only readings 0 and 2 trigger enabling; any other value, such as 1, leaves the
                // switch as it is.
                if (0 == appSwitch || 2 == appSwitch) {
                    HeytapPushManager.enableAppNotificationSwitch(appNotificationSetCallback);
                }
            }
        };

        appNotificationSetCallback = new ISetAppNotificationCallBackService() {
            @Override
            public void onSetAppNotificationSwitch(int code) {
                Log.d("onSetAppNotificationSwitch:" + code);
            }
        };
    }

    private static final Object lock = new Object();
    private static OppoPushManager instance;
    private PushUtils.PushResultListener resultListener = null;

    /**
     * The first call creates the instance under the lock; later calls return the same object.
     */
    public static OppoPushManager getInstance() {
        if (null == instance) {
            synchronized (lock) {
                if (null == instance) {
                    instance = new OppoPushManager();
                }
            }
        }
        return instance;
    }

    public void setResultListener(PushUtils.PushResultListener listener) {
        resultListener = listener;
    }

    private ICallBackResultService registerCallback = null;
    private IGetAppNotificationCallBackService appNotificationGetCallback = null;
    private ISetAppNotificationCallBackService appNotificationSetCallback = null;

    /**
     * init runs before register on every call, so register never reaches an uninitialized SDK.
     */
    public void register(Context context) {
        Log.d("register.init");
        // 初始化push
        HeytapPushManager.init(context, true);

        Log.d("register.register");
        // 注册接口
        HeytapPushManager.register(context, PushConfig.getInstance().oppoAppKey, PushConfig.getInstance().oppoAppSecret, registerCallback);
    }

    public boolean isSupported(Context context) {
        try {
            boolean isSupported = HeytapPushManager.isSupportPush(context);
            Log.d(Build.MANUFACTURER + ";" + PushConfig.getInstance().oppoAppId + ";" + isSupported);
            // All three must hold: for example an OPPO device whose oppoAppId is empty returns
            // false even if the SDK supports push, though register itself uses the key and secret,
            // not this id.
            if (Build.MANUFACTURER.equalsIgnoreCase("oppo")
                    && !TextUtils.isEmpty(PushConfig.getInstance().oppoAppId)
                    && isSupported) {
                return true;
            }
        } catch (Throwable e) {
            // Any Throwable from the SDK check is logged and turns into false.
            Log.logException(e);
        }
        return false;
    }

    public void unregister() {
        Log.d("unregister");
        HeytapPushManager.unRegister();
    }

    public String getRegisterId() {
        return HeytapPushManager.getRegisterID();
    }

}
