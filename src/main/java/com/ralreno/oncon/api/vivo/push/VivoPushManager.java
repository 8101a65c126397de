/*
 * Lazily created singleton around the vivo PushClient. isSupported stores the caller's context and
 * checks the manufacturer, a configured vivo app id and SDK support. enablePush initializes the
 * client and turns push on, reporting the state to the optional listener, while disablePush turns
 * push off and ignores the outcome. getRegId reads the current id from the client using the stored
 * context.
 */
package com.ralreno.oncon.api.vivo.push;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.application.MyApplication;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.vivo.push.util.VivoPushException;

import unnamed.PushConfig;
import unnamed.PushUtils;

public class VivoPushManager {

    private static final Object lock = new Object();
    private static VivoPushManager instance;
    private VivoPushManager() {}
    public static VivoPushManager getInstance() {
        if (null == instance) {
            synchronized (lock) {
                if (null == instance) {
                    instance = new VivoPushManager();
                }
            }
        }
        return instance;
    }
    /**
     * The application until isSupported sets the caller's context.
     */
    private Context context = MyApplication.getInstance();
    private PushUtils.PushResultListener listener = null;

    public void enablePush() {
        try {
            // If initialize throws VivoPushException, it is logged and turnOnPush is skipped, so
            // the listener is never called.
            PushClient.getInstance(context.getApplicationContext()).initialize();
            PushClient.getInstance(context.getApplicationContext()).turnOnPush(new IPushActionListener() {
                @Override
                public void a(int state) {
                    if (null != listener) {
                        // For example state 0 gives success true with "0"; the registration id is
                        // passed as "".
                        listener.onResult(0 == state, Integer.toString(state), "");
                    }
                }
            });
        } catch (VivoPushException e) {
            Log.logException(e);
        }
    }

    public void disablePush() {
        // Uses the stored context directly, while enablePush uses its application context.
        PushClient.getInstance(context).turnOffPush(new IPushActionListener() {
            @Override
            public void a(int state) {

            }
        });
    }

    public void setListener(PushUtils.PushResultListener listener) {
        this.listener = listener;
    }

    public boolean isSupported(Context context) {
        // Assigned before the try, so even a check that returns false or throws replaces the
        // context used by later calls.
        this.context = context;
        try {
            boolean isSupported = PushClient.getInstance(context).isSupport();
            Log.d(Build.MANUFACTURER + ";" + PushConfig.getInstance().vivoAppId + ";" + isSupported);
            if (Build.MANUFACTURER.equalsIgnoreCase("vivo")
                    && !TextUtils.isEmpty(PushConfig.getInstance().vivoAppId)
                    && isSupported) {
                return true;
            }
        } catch (Throwable e) {
            // Any Throwable from the SDK check is printed and turns into false.
            e.printStackTrace();
        }
        return false;
    }


    public String getRegId() {
        return PushClient.getInstance(context).getRegId();
    }

}
