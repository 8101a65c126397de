/*
 * Wraps HMS instance-id token calls for the context given at construction, running each call on
 * its own new thread so the blocking HMS call stays off the caller's thread. requestToken fetches
 * the token for the Huawei app id from PushConfig under scope "HCM" and uploads it through
 * PushUtils when it is non-empty; deleteToken removes the token for the same id and scope.
 * Failures are only logged, no result reaches the caller, and the two methods are not ordered
 * against each other.
 */
package com.ralreno.oncon.api.huawei.push;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.ralreno.core.util.Log;

import unnamed.PushConfig;
import unnamed.PushUtils;

public class HuaweiPushManager {
    
    /**
     * Captured by the worker threads, so it must stay valid for as long as a token call may run.
     */
    Context context;
    
    public HuaweiPushManager(Context context) {
        this.context = context;
    }

    /**
     * Returns at once; success or an ApiException shows up only in the log.
     */
    public void deleteToken(){
        // 创建一个新线程
        new Thread() {
            @Override
            public void run() {
                try {
                    String appId = PushConfig.getInstance().huaweiAppId;
                    
                    // 输入token标识"HCM"
                    String tokenScope = "HCM";
                    HmsInstanceId.getInstance(context).deleteToken(appId, tokenScope);
                    Log.d( "token deleted successfully");
                } catch (ApiException e) {
                    Log.e( "deleteToken failed." + e);
                }
            }
        }.start();
        
    }
    
    public void requestToken(){
        // 创建一个新线程
        new Thread() {
            @Override
            public void run() {
                try {
                    String appId = PushConfig.getInstance().huaweiAppId;
                    
                    // 输入token标识"HCM"
                    String tokenScope = "HCM";
                    // Blocking HMS call, which is why it runs on the background thread.
                    String token = HmsInstanceId.getInstance(context).getToken(appId, tokenScope);
                    Log.d( "get token: " + token);
                    
                    // 判断token是否为空
                    if(!TextUtils.isEmpty(token)) {
                        // An empty or null token is skipped, so nothing is uploaded for it; the
                        // app id is read from PushConfig again rather than reusing appId.
                        PushUtils.uploadToken(context, PushConfig.getInstance().huaweiAppId, token);
                    }
                } catch (ApiException e) {
                    Log.e( "get token failed, " + e);
                }
            }
        }.start();
    }
    
}
