package com.ralreno.oncon.application;

import android.app.Application;

import com.ralreno.oncon.weex.module.YXLogIn;
import com.ralreno.oncon.weex.module.YXPay;
import com.ralreno.oncon.weex.module.YXShare;
import com.taobao.weex.WXSDKEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.PreferencesManager;
import unnamed.SkinManager;
import unnamed.StoragePath;

/**
 * The application object: the preferences, the activity stack and the registry of listeners that
 * parts of the app register under a key and others call back.
 */
public class MyApplication extends Application {

    private static MyApplication instance;

    public PreferencesManager mPreferencesMan;

    public final ActivityStack mActivityManager = new ActivityStack();

    private final HashMap<String, List<Object>> listeners = new HashMap<>();

    /** The receivers of the in-app notice bus (LocalBroadcast): receiver and filter. */
    final List<Object[]> localReceivers = new ArrayList<>();

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mPreferencesMan = new PreferencesManager(this);
        registerActivityLifecycleCallbacks(mActivityManager);
        StoragePath.init(this);
        SkinManager.reload();
        WXSDKEngine.registerModule("YXLogIn", YXLogIn.class);
        WXSDKEngine.registerModule("YXPay", YXPay.class);
        WXSDKEngine.registerModule("YXShare", YXShare.class);
    }

    public void addListener(String key, Object listener) {
        synchronized (listeners) {
            List<Object> list = listeners.get(key);
            if (list == null) {
                list = new ArrayList<>();
                listeners.put(key, list);
            }
            if (!list.contains(listener)) {
                list.add(listener);
            }
        }
    }

    public void removeListener(String key, Object listener) {
        synchronized (listeners) {
            List<Object> list = listeners.get(key);
            if (list != null) {
                list.remove(listener);
            }
        }
    }

    /** A copy of the listeners registered under the key, safe to iterate while they change. */
    public List<Object> getListeners(String key) {
        synchronized (listeners) {
            List<Object> list = listeners.get(key);
            return list == null ? new ArrayList<>() : new ArrayList<>(list);
        }
    }
}
