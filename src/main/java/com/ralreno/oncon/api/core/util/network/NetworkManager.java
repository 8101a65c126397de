/*
 * Reacts to phone-state and connectivity broadcasts by having AccountManager re-check its
 * connection, but only after the app context is initialized and an account is present. When a
 * network is available it also refreshes push state; when none is available it checks the
 * connection and then sets the account state to 1. Any other action passes the guards and is only
 * logged.
 */
package com.ralreno.oncon.api.core.util.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ralreno.core.util.Log;

import unnamed.AccountManager;
import unnamed.AppContextHolder;
import unnamed.NetworkUtil;
import unnamed.PushUtils;

public class NetworkManager extends BroadcastReceiver {
    
    public static final String TAG = NetworkManager.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts can arrive before the app is set up; they are dropped here so AccountManager
        // is not touched early.
        if (!AppContextHolder.getInstance().isInitialized()) {
            return;
        }
        
        // TextUtils.isEmpty treats both a null and an empty account as logged out.
        if (TextUtils.isEmpty(AccountManager.getInstance().getAccount())) { // 未登录
            return;
        }
        AccountManager accountManager = AccountManager.getInstance();
        // A call-state change only re-checks the connection; push state is not refreshed on this
        // path.
        if ("android.intent.action.PHONE_STATE".equals(intent.getAction())) {
            Log.d("IMNetworkManager the phone state change........." + intent.getStringExtra("state"));
            accountManager.checkConnection();
        } else if("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())
                || "android.net.wifi.WIFI_STATE_CHANGED".equals(intent.getAction())
                || "android.net.wifi.STATE_CHANGE".equals(intent.getAction())) {
            if (NetworkUtil.isNetworkAvailable(context)) {
                // 有网络，重连
                Log.d("IMNetworkManager the network is turn on.........");
                accountManager.checkConnection();
                PushUtils.refreshPushState(context);
            } else {
                // 无网络
                Log.d("IMNetworkManager the network is cut off.........");
                accountManager.checkConnection();
                // Only the offline branch writes the state directly, and it does so after the
                // connection check.
                accountManager.setState(1);
            }
        }
            
        // Runs for every broadcast that got past both guards, including actions matched by neither
        // branch.
        Log.d("IMNetworkManager action:" + intent.getAction());

    }

}
