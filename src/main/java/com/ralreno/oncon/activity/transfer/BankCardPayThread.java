/*
 * Runs one bank-card payment request for a TransferPasswordPopWindow on a worker thread and
 * reports the outcome back on the UI thread. run() reads payMode, paymentData and amount from the
 * window, sends them with the password through HttpClient.pay, and then posts exactly one
 * Runnable, which first hides the window's loading indicator. A success or a final failure is
 * wrapped as a fastjson object with status "1" or "0", saved in the window's cardResult and passed
 * to its callback. The wrong-password status and the listed retryable statuses show a toast and
 * reopen the window through showAgain() instead.
 */
package com.ralreno.oncon.activity.transfer;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ralreno.oncon.R;

import org.json.JSONObject;

import unnamed.ApiResponse;
import unnamed.HttpClient;

class BankCardPayThread extends Thread {
    final TransferPasswordPopWindow popWindow;
    final Activity activity;
    /**
     * The window passes this either as typed or already encrypted and encoded by its
     * submitPassword().
     */
    final String password;

    BankCardPayThread(TransferPasswordPopWindow window, Activity activity, String password)
    {
        this.popWindow = window;
        this.activity = activity;
        this.password = password;
    }

    @Override
    public void run() {
        // Bank number, account and token come from paymentData only when payMode is "0". Any other
        // mode sends a fixed bank code with an empty account and token, so paymentData is never
        // read then. The call blocks until the server answers, which is why it runs on this
        // thread.
        final ApiResponse resp = new HttpClient(activity).pay(popWindow.payMode, password, "0".equals(popWindow.payMode) ? popWindow.paymentData.bankNo : "B000", "0".equals(popWindow.payMode) ? popWindow.paymentData.bankAccount : "", "0".equals(popWindow.payMode) ? popWindow.paymentData.bankCardToken : "", popWindow.amount);
        // Every branch hands its work to the UI thread because hideLoading, Toast, showAgain and
        // the listener all touch views.
        if (resp.isSuccess()) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    popWindow.hideLoading();
                    // The response holds an org.json object. It is re-parsed by fastjson through
                    // its string form so that the callback gets fastjson types only.
                    JSONObject data = (JSONObject) resp.getData();
                    com.alibaba.fastjson.JSONObject retData = new com.alibaba.fastjson.JSONObject();
                    retData.put("status", "1");
                    retData.put("resData", JSON.parse(data.toString()));
                    // cardResult keeps the serialized result on the window, e.g.
                    // {"status":"1","resData":{...}}.
                    popWindow.cardResult = retData.toString();
                    popWindow.callback.onDataCallBack(retData);
                }
            });
        } else if ("100802".equals(resp.getStatus())) {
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
                    // Uses the generic transaction_fail text when the server sent an empty or null
                    // message.
                    Toast.makeText(activity, TextUtils.isEmpty(resp.getMessage()) ? popWindow.context.getResources().getString(R.string.transaction_fail) : resp.getMessage(), Toast.LENGTH_LONG).show();
                    JSONObject data = (JSONObject) resp.getData();
                    com.alibaba.fastjson.JSONObject retData = new com.alibaba.fastjson.JSONObject();
                    retData.put("status", "0");
                    // resData is added only when the failure carries data. A bare failure
                    // serializes as {"status":"0"} and still goes to onDataCallBack.
                    if (data != null)
                        retData.put("resData", JSON.parse(data.toString()));
                    popWindow.cardResult = retData.toString();
                    popWindow.callback.onDataCallBack(retData);
                }
            });
        }
    }
}
