/*
 * Created once per process by Android. onCreate publishes the instance and sets up what other
 * classes reach through getInstance: the preferences manager, the activity stack and storage
 * paths. It also registers the Weex modules and the runtime receivers for network and
 * notification-block changes. It owns two registries: keyed listener lists guarded by the map's
 * lock, and the receiver list that LocalBroadcast guards with the list's own lock.
 */
package com.ralreno.oncon.application;

import android.app.Application;
import android.app.NotificationManager;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.ralreno.oncon.api.core.im.receiver.AppBlockStateChangedReceiver;
import com.ralreno.oncon.api.core.util.network.NetworkManager;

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

    /**
     * Null until onCreate runs, so getInstance returns null before then.
     */
    private static MyApplication instance;

    public PreferencesManager mPreferencesMan;

    public final ActivityStack mActivityManager = new ActivityStack();

    /**
     * Maps each key to its listeners in the order they were added; every access locks the map.
     */
    private final HashMap<String, List<Object>> listeners = new HashMap<>();

    /** The receivers of the in-app notice bus (LocalBroadcast): receiver and filter. */
    final List<Object[]> localReceivers = new ArrayList<>();

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so anything created below can already call getInstance.
        instance = this;
        mPreferencesMan = new PreferencesManager(this);
        // Registered before any activity exists, so ActivityStack sees every creation.
        registerActivityLifecycleCallbacks(mActivityManager);
        StoragePath.init(this);
        SkinManager.reload();
        // The module names are the ones Weex pages use to reach these classes.
        WXSDKEngine.registerModule("YXLogIn", YXLogIn.class);
        WXSDKEngine.registerModule("YXPay", YXPay.class);
        WXSDKEngine.registerModule("YXShare", YXShare.class);
        // Network and phone-state changes reach only receivers registered at run time.
        IntentFilter network = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        network.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        network.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        network.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        registerReceiver(new NetworkManager(), network);
        // The block-state action exists only from API 28 (Android P), so older systems skip this
        // receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            registerReceiver(new AppBlockStateChangedReceiver(),
                    new IntentFilter(NotificationManager.ACTION_APP_BLOCK_STATE_CHANGED));
        }
    }

    public void addListener(String key, Object listener) {
        synchronized (listeners) {
            List<Object> list = listeners.get(key);
            if (list == null) {
                list = new ArrayList<>();
                listeners.put(key, list);
            }
            // Duplicates, judged by equals, are ignored, so a listener added twice is called once.
            if (!list.contains(listener)) {
                list.add(listener);
            }
        }
    }

    public void removeListener(String key, Object listener) {
        synchronized (listeners) {
            List<Object> list = listeners.get(key);
            if (list != null) {
                // Removes the first equal entry; an emptied list stays in the map under its key.
                list.remove(listener);
            }
        }
    }

    /** A copy of the listeners registered under the key, safe to iterate while they change. */
    public List<Object> getListeners(String key) {
        synchronized (listeners) {
            List<Object> list = listeners.get(key);
            // A key never used gives a new empty list, never null, and changing the returned list
            // does not touch the registry.
            return list == null ? new ArrayList<>() : new ArrayList<>(list);
        }
    }
}
