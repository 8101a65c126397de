/*
 * Runs one withdrawal request for a TransferPasswordPopWindow on a worker thread and reports back
 * on the UI thread. run() sends the signed-in username and the window's payMode, amount, orderNo,
 * bizType and channel with the password through HttpClient.withdraw, then posts a single Runnable
 * chosen by the response status. Each Runnable starts by hiding the window's loading indicator. A
 * success or a final failure builds a fastjson object with status "1" or "0", saves it in
 * withdrawResult and passes it to onWithdrawDataCallBack. The wrong-password status and the listed
 * retryable statuses toast and call showAgain() instead.
 */
package com.ralreno.oncon.activity.transfer;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;

import org.json.JSONObject;

import unnamed.AccountSession;
import unnamed.ApiResponse;
import unnamed.HttpClient;

class WithdrawThread extends Thread {
    final TransferPasswordPopWindow popWindow;
    final Activity activity;
    /**
     * This is either the password as typed or the encrypted, encoded string from submitPassword().
     */
    final String password;

    WithdrawThread(TransferPasswordPopWindow window, Activity activity, String password)
    {
        this.popWindow = window;
        this.activity = activity;
        this.password = password;
    }

    @Override
    public void run() {

        // Unlike the payment threads, no card or payee data is sent. orderNo, bizType and channel
        // come from the window's setPayInfo and are null if it was never called.
        final ApiResponse resp = new HttpClient(activity).withdraw(AccountSession.getInstance().getUsername(), popWindow.payMode, password, popWindow.amount, popWindow.orderNo, popWindow.bizType, popWindow.channel);
        if (resp.isSuccess()) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    popWindow.hideLoading();
                    // The org.json data is re-parsed through its string form into fastjson, the
                    // type the listener expects.
                    JSONObject data = (JSONObject) resp.getData();
                    com.alibaba.fastjson.JSONObject retData = new com.alibaba.fastjson.JSONObject();
                    retData.put("status", "1");
                    retData.put("resData", JSON.parse(data.toString()));
                    // Withdraw results are kept apart from payResult in withdrawResult, e.g.
                    // {"status":"1","resData":{...}}.
                    popWindow.withdrawResult = retData.toString();
                    popWindow.callback.onWithdrawDataCallBack(retData);
                }
            });
        } else if ("100802".equals(resp.getStatus())) { //密码错误
            // Toasts the local wrong-password text and reopens the window. withdrawResult is left
            // unchanged and no callback is made.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    popWindow.hideLoading();
                    Toast.makeText(activity, popWindow.context.getResources().getString(R.string.pay_wrong_password), Toast.LENGTH_LONG).show();
                    popWindow.showAgain();
                }
            });
        } else if("9999600".equals(resp.getStatus())){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    popWindow.hideLoading();
                    Toast.makeText(activity, resp.getMessage(), Toast.LENGTH_LONG).show();
                    popWindow.showAgain();
                }
            });
        }else if("9999433".equals(resp.getStatus())){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    popWindow.hideLoading();
                    Toast.makeText(activity, resp.getMessage(), Toast.LENGTH_LONG).show();
                    popWindow.showAgain();
                }
            });
        }else if("9999418".equals(resp.getStatus())){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    popWindow.hideLoading();
                    Toast.makeText(activity, resp.getMessage(), Toast.LENGTH_LONG).show();
                    popWindow.showAgain();
                }
            });
        }else if("9999417".equals(resp.getStatus())){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    popWindow.hideLoading();
                    Toast.makeText(activity, resp.getMessage(), Toast.LENGTH_LONG).show();
                    popWindow.showAgain();
                }
            });
        }else if("9999411".equals(resp.getStatus())){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    popWindow.hideLoading();
                    Toast.makeText(activity, resp.getMessage(), Toast.LENGTH_LONG).show();
                    popWindow.showAgain();
                }
            });
        } else {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    popWindow.hideLoading();
                    // The transaction_fail resource stands in when the server message is empty.
                    Toast.makeText(activity, TextUtils.isEmpty(resp.getMessage()) ? popWindow.context.getResources().getString(R.string.transaction_fail) : resp.getMessage(), Toast.LENGTH_LONG).show();
                    JSONObject data = (JSONObject) resp.getData();
                    com.alibaba.fastjson.JSONObject retData = new com.alibaba.fastjson.JSONObject();
                    retData.put("status", "0");
                    // Failure data is optional. Without it the listener gets only {"status":"0"}
                    // through onWithdrawDataCallBack.
                    if (data != null)
                        retData.put("resData", JSON.parse(data.toString()));
                    popWindow.withdrawResult = retData.toString();
                    popWindow.callback.onWithdrawDataCallBack(retData);
                }
            });
        }
    }
}
