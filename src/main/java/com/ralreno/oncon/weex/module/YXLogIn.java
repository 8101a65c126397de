/*
 * A Weex module that gives JavaScript two login actions. Each one answers through a JSCallback
 * with a map from buildResult. showGestureLockView looks for a locally saved gesture pattern. If
 * there is none it reports "1"; otherwise it starts the lock-pattern screen, reports "0" and
 * finishes the Weex activity. validateAppCredential parses credentials from a JSON string, records
 * the gesture choice in AppConfig and preferences, encrypts the password and calls
 * LoginHelper.login. The login listener later reports success or failure asynchronously.
 */
package com.ralreno.oncon.weex.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.ralreno.core.util.AppConfig;
import com.ralreno.core.util.CipherUtil;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.activity.LockPatternActivity;
import com.ralreno.oncon.application.LoginHelper;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.widget.lockpattern.GestureLockHelper;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import unnamed.AccountController;
import unnamed.AccountSession;

/**
 * YX登陆相关
 */
public class YXLogIn extends WXModule {

    private Context mContext = MyApplication.getInstance();

    //划手势密码(弹出手势密码View)
    @JSMethod(uiThread = true)
    public void showGestureLockView(final JSCallback jsCallback) {
        try {
            //判断是否存在本地手势密码
            if (TextUtils.isEmpty(new GestureLockHelper(mContext).getSavedPattern())) {
                // With no saved pattern it reports status "1" and returns without opening any
                // screen.
                jsCallback.invoke(buildResult("1", ""));
                return;
            }
            //调出画手势密码界面
            Intent intent = new Intent(mContext, LockPatternActivity.class);
            // Android requires this flag when an activity is started from a non-Activity context
            // such as the application.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("activity", "com.ralreno.oncon.activity.FragmentMainActivity");
            mContext.startActivity(intent);

            // This fires as soon as the start request is made, so "0" here only means the lock
            // screen was launched, not that a pattern was drawn.
            jsCallback.invoke(buildResult("0", ""));

            //关闭登录页
            MyApplication.getInstance().mActivityManager.finishActivity(Class.forName("com.ralreno.oncon.weex.WeexActivity"));


        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    //使用登录凭证验证登录
    @JSMethod(uiThread = true)
    public void validateAppCredential(String param, final JSCallback jsCallback) {
        try {
            // getString throws when account, password, countryCode or useGesture is missing; the
            // outer catch answers status "0". Only notesid is optional.
            final org.json.JSONObject json = new org.json.JSONObject(param);
            String account = json.getString("account");//账号
            // Removes a leading "0086" country prefix, e.g. "0086123456" becomes "123456"; other
            // accounts pass through unchanged.
            if (account.startsWith("0086")) {
                account = account.substring(4);
            }

            String password = json.getString("password");//密码
            String countryCode = json.getString("countryCode");//国家区号
            final String useGesture = json.getString("useGesture");//是否使用手势密码
            final String notesid = json.has("notesid") ? json.getString("notesid") : "";


            // LoginHelper receives the password already encrypted with AppConfig.CIPHER_KEY, not
            // the plain text.
            password = CipherUtil.encrypt(password, AppConfig.CIPHER_KEY);

            // Only the exact string "1" enables the gesture lock; "0", "true" or anything else
            // disables it. Both branches reset the error count to 0.
            if ("1".equals(useGesture)) {
                AppConfig.skipGestureLock = false;
                MyApplication.getInstance().mPreferencesMan.setOpenHandLockModel(true);
                MyApplication.getInstance().mPreferencesMan.setErrorCount(0);
            } else {
                AppConfig.skipGestureLock = true;
                MyApplication.getInstance().mPreferencesMan.setOpenHandLockModel(false);
                MyApplication.getInstance().mPreferencesMan.setErrorCount(0);
            }


            // Captured here so the same activity is used both for the login call and for
            // handleGestureAfterLogin inside the listener.
            final Activity activity = ((MyApplication) mContext).mActivityManager.getCurrentActivity();
            LoginHelper.login(activity, account, password, countryCode, true, new AccountController.LoginListener() {
                @Override
                public void onLogined(String status, String errorCode, AccountSession session) {
                    try {
                        // Statuses "0" and "-1" both count as success. Any other value, null
                        // included, is forwarded as loginStatus with status "0".
                        if (!"0".equals(status) && !"-1".equals(status)) {//登录失败
                            jsCallback.invoke(buildResult("0", status));
                        } else {//登录成功
                            //保存notesid
                            if (!TextUtils.isEmpty(notesid)) {
                                MyApplication.getInstance().mPreferencesMan.setNotesId(notesid);
                            }

                            // When this flag is set, the saved pattern is wiped before
                            // handleGestureAfterLogin runs.
                            if (AppConfig.resetGestureOnLogin) {
                                GestureLockHelper gestureLockHelper = new GestureLockHelper(mContext);
                                gestureLockHelper.reset();
                            }
                            LoginHelper.handleGestureAfterLogin(activity, "1".equals(useGesture));

                            jsCallback.invoke(buildResult("1", ""));
                        }
                    } catch (Exception e) {
                        // An exception inside the listener is only logged, and JS then receives no
                        // answer.
                        Log.error(AppConfig.LOG_TAG, e.getMessage(), e);
                    }
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
            // Parse errors (including a missing required key) and encryption errors answer
            // synchronously with status "0" and an empty loginStatus.
            jsCallback.invoke(buildResult("0", ""));
        }
    }

    /**
     * Builds a fastjson map with two string keys, e.g. buildResult("0", "3") gives
     * {"status":"0","loginStatus":"3"}.
     */
    private JSONObject buildResult(String status, String loginStatus) {
        JSONObject weexBack = new JSONObject();
        weexBack.put("status", status);// 0:  失败   1：成功
        weexBack.put("loginStatus", loginStatus);
        return weexBack;
    }
}
