/*
 * Waits for a mobile number to be bound by SMS, then either logs the user in or reports failure
 * through the register callback. It blocks with Thread.sleep, so it must not run on the UI thread.
 * It asks the owning AccountController for the bind verify mode and has the owner's message
 * handler send an SMS to the returned mobile. It then polls queryRegStatus every five seconds. On
 * success it either hands the status data to the owner's third-party bind call, or fills the
 * AccountSession with the returned credentials and posts a OneKeyLoginRunnable to the UI thread.
 * It reads and writes owner.maxRetry and owner.loadingDialog, which belong to the owner.
 */
package unnamed;

import android.app.Activity;

import com.ralreno.analytics.Analytics;
import com.ralreno.core.util.AnalyticsEvents;
import com.ralreno.core.util.AppConfig;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.activity.BaseRegisterActivity2;

import org.json.JSONException;
import org.json.JSONObject;

class BindWaitTask implements Runnable {

    final AccountController owner;
    final boolean bindThirdParty;
    final AccountSession account;
    final boolean showLoading;
    final BaseRegisterActivity2.RegisterCallback callback;

    BindWaitTask(AccountController owner, boolean bindThirdParty, AccountSession account, boolean showLoading, BaseRegisterActivity2.RegisterCallback callback) {
        this.owner = owner;
        this.bindThirdParty = bindThirdParty;
        this.account = account;
        this.showLoading = showLoading;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Reset to zero so a value left by an earlier attempt does not carry over. It is raised to
        // 15 only when the first status query fails.
        owner.maxRetry = 0;
        ApiResponse result = owner.requestVerifyMode("key_mode_bind");
        // With no login listener set on the owner, the result is ignored and neither analytics nor
        // the callback is called. Only the dialog is dismissed at the end.
        if (owner.getLoginListener() != null) {
            if (result.isSuccess()) {
                // The cast assumes a successful response carries a JSONObject. A null or empty
                // mobile falls through to the failure branches, which report "1".
                JSONObject data = (JSONObject) result.getData();
                String mobile = null;
                try {
                    if (!data.isNull("mobile")) {

                        mobile = data.getString("mobile");
                        if (mobile != null && mobile.length() > 0) {

                            // The SMS send is handed to the owner's handler as a message carrying
                            // the mobile, so it runs on that handler's thread, not on this one.
                            owner.messageHandler.obtainMessage(AccountController.MSG_SEND_SMS, mobile).sendToTarget();

                            // 等待sp短信
                            try {
                                // An interrupt only prints a stack trace, and the status is still
                                // queried afterwards.
                                Thread.sleep(5000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            ApiResponse req = owner.queryRegStatus();
                            boolean requestSuccess = req.isSuccess();
                            if (!requestSuccess) {
                                // 失败，重试
                                owner.maxRetry = 15;
                                // owner.maxRetry is read on every pass. Worst case is one 5 s wait
                                // plus 15 retries of 5 s each, so about 80 s of sleeping across 16
                                // status queries before failure is reported.
                                for (int i = 0; i < owner.maxRetry; i++) {
                                    try {
                                        Thread.sleep(5000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    req = owner.queryRegStatus();
                                    requestSuccess = req.isSuccess();
                                    if (requestSuccess) {
                                        break;
                                    }
                                }
                            }

                            if (requestSuccess) {
                                Analytics.onEvent(owner.context, AnalyticsEvents.AccessLogin_InputLogin_SPLoginSuccess, null, null);
                                // A null status body skips both the bind and the login branches,
                                // so the callback is not called on that path.
                                JSONObject statusData = (JSONObject) req.getData();
                                if (statusData != null) {

                                    mobile = statusData.getString("mobile");
                                    if (owner.loadingDialog.isShowing()) {
                                        owner.loadingDialog.dismiss();
                                    }
                                    if (bindThirdParty) {
                                        owner.bindWeiboAccount(mobile, req);
                                    } else {
                                        // The passed-in session is cleared before the new
                                        // credentials are written, so no field from an earlier
                                        // login survives. The country code is always set to "0086"
                                        // here.
                                        account.reset();
                                        account.setUsername(mobile);
                                        account.setPassword(statusData.getString("password"));
                                        account.setCountryCode("0086");
                                        // The login is posted only when the context is an
                                        // Activity. For any other context the session is filled
                                        // but no login starts.
                                        if (owner.context instanceof Activity) {
                                            ((Activity) owner.context).runOnUiThread(new OneKeyLoginRunnable(BindWaitTask.this));
                                        }
                                    }
                                }
                            } else {

                                // Status "-2" is passed through to the callback unchanged, and
                                // every other failure becomes "1". Both paths reset the singleton
                                // session, which need not be the same object as account.
                                if ("-2".equals(req.getStatus())) {
                                    AccountSession.getInstance().reset();//清除用户缓存数据
                                    callback.onResult("-2", "", account);
                                } else {
                                    AccountSession.getInstance().reset();//清除用户缓存数据
                                    callback.onResult("1", "", account);
                                }
                            }
                        } else {
                            Analytics.onEvent(owner.context, AnalyticsEvents.AccessLogin_InputLogin_SPLoginFail, null, null);
                            callback.onResult("1", "", account);
                        }
                    } else {
                        Analytics.onEvent(owner.context, AnalyticsEvents.AccessLogin_InputLogin_SPLoginFail, null, null);
                        callback.onResult("1", "", account);
                    }
                } catch (JSONException e1) {
                    // A JSONException from reading mobile or password is only logged, so the
                    // callback is not called on that path.
                    Log.error(AppConfig.LOG_TAG, e1.getMessage(), e1);
                }
            } else {
                // A failed verify-mode request reports "-2", unlike the "1" used when no mobile
                // came back.
                Analytics.onEvent(owner.context, AnalyticsEvents.AccessLogin_InputLogin_SPLoginFail, null, null);
                callback.onResult("-2", "", account);
            }

        }
        // Runs on every exit except a thrown exception, including when no login listener was set.
        if (owner.loadingDialog.isShowing()) {
            owner.loadingDialog.dismiss();
        }
    }
}
