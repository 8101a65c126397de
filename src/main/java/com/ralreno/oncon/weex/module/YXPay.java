/*
 * A Weex module for payment and withdrawal popups. openPayView parses a payment request. For
 * opType "0" it shows a loading dialog, fetches the pay list through PayClient on a background
 * thread, then on the UI thread either reports failure or opens PayDialog with that list. Any
 * other opType opens PayDialog directly with no list. startTransferToBank opens a
 * TransferPasswordPopWindow on the UI thread and relays its withdraw and close results. Failures
 * reach JS as {"status":"0"}, sometimes with a "desc". The progressDialog field is shared by the
 * show and hide helpers.
 */
package com.ralreno.oncon.weex.module;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ralreno.core.util.AppConfig;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.transfer.TransferPasswordPopWindow;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.weex.WeexUtil;
import com.ralreno.oncon.widget.LoadingDialog;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.ArrayList;

import unnamed.ApiResponse;
import unnamed.PayClient;
import unnamed.PayDialog;

/**
 * 支付
 */
public class YXPay extends WXModule {

    /**
     * Runs off the main thread, so every piece of view work below is posted through runOnUiThread.
     */
    @JSMethod(uiThread = false)
    public void openPayView(String reqString, final JSCallback jsCallback) {
        try {
            WeexUtil.log(reqString, "req");

            // A malformed string throws fastjson's JSONException, which the catch at the end turns
            // into a {"status":"0"} reply.
            JSONObject params = JSON.parseObject(reqString);

            final String payAmount = params.getString("payAmount");//付款金额
            final String payInfo = params.getString("payInfo");//付款信息
            final String payeeName = params.getString("payeeName");//收款人
            final String payeeID = params.getString("payeeID");//收款人ID
            final String opType = params.getString("opType");
            final String payType = params.getString("payType");

            // Only opType "0" asks the server for a pay list before showing the dialog.
            if ("0".equals(opType)) {
                // The current activity is both the target for posting UI work and the parent of
                // the loading dialog.
                final Activity activity = MyApplication.getInstance().mActivityManager.getCurrentActivity();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A non-cancellable loading dialog showing the R.string.wait text; it
                        // stays up until hideProgressDialog runs in one of the two result
                        // branches.
                        showProgressDialog(activity, R.string.wait, false);
                    }
                });
                // getPayList is called directly and its result is used right after, so the request
                // blocks this new thread rather than the UI thread.
                new Thread() {
                    @Override
                    public void run() {
                        final PayClient payClient = new PayClient(activity);
                        final ApiResponse result = payClient.getPayList(opType, payType);

                        if (result.isSuccess()) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideProgressDialog();
                                    ArrayList list = (ArrayList) result
                                            .getData();
                                    // A null or empty list is treated as a failure with no "desc",
                                    // even though the request succeeded.
                                    if (!(list != null && list.size() > 0)) {
                                        final JSONObject res = genFailRes();
                                        WeexUtil.log(res.toString(), "res");
                                        jsCallback.invoke(res);
                                    } else {
                                        // The popup is built on the Weex instance's context and
                                        // anchored to its container view, not to the captured
                                        // activity.
                                        PayDialog dialog = new PayDialog(
                                                mWXSDKInstance.getContext(),
                                                new PayDialog.OnPayFinishListener() {
                                                    @Override
                                                    public void onFinishPayCallBack(JSONObject res) {
                                                        WeexUtil.log(res.toString(), "res");
                                                        jsCallback.invoke(res);// 支付结果
                                                    }
                                                });
                                        // The fetched list and result.getResult(), cast to String,
                                        // go into bindData alongside the request fields and two
                                        // empty strings.
                                        dialog.bindData(payAmount, payInfo, payeeName,
                                                payeeID, opType, payType, result.getData(), "", "", (String) result.getResult());
                                        if (!dialog.isShowing()) {
                                            dialog.showAtLocation(mWXSDKInstance.getContainerView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                                        }
                                    }

                                }
                            });

                        } else {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideProgressDialog();
                                    // The server's message becomes "desc" when it is non-empty.
                                    final JSONObject res = genFailRes(result.getMessage());
                                    WeexUtil.log(res.toString(), "res");
                                    jsCallback.invoke(res);
                                }
                            });

                        }

                    }
                }.start();

            } else {
                // Other opTypes skip the server call and the loading dialog; bindData gets null
                // data and an empty result string.
                MyApplication.getInstance().mActivityManager.getCurrentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PayDialog dialog = new PayDialog(mWXSDKInstance.getContext(),
                                new PayDialog.OnPayFinishListener() {
                                    @Override
                                    public void onFinishPayCallBack(JSONObject res) {
                                        WeexUtil.log(res.toString(), "res");
                                        jsCallback.invoke(res);// 支付结果
                                    }
                                });
                        dialog.bindData(payAmount, payInfo, payeeName, payeeID,
                                opType, payType, null, "", "", "");
                        if (!dialog.isShowing()) {
                            dialog.showAtLocation(mWXSDKInstance.getContainerView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                        }
                    }
                });
            }


        } catch (JSONException e) {
            e.printStackTrace();
            // Only fastjson parse errors are caught here; any other exception leaves this method
            // uncaught.
            jsCallback.invoke(genFailRes());
        }

    }

    /**
     * "desc" is added only for a non-empty reason, e.g. genFailRes("timeout") gives
     * {"status":"0","desc":"timeout"} and genFailRes("") gives {"status":"0"}.
     */
    private JSONObject genFailRes(String reason) {
        JSONObject res = new JSONObject();
        try {
            res.put("status", "0");
            if (!TextUtils.isEmpty(reason)) {
                res.put("desc", reason);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return res;
    }

    /**
     * Same result as genFailRes with a null or empty reason.
     */
    private JSONObject genFailRes() {
        JSONObject res = new JSONObject();
        try {
            res.put("status", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return res;
    }

    /**
     * Builds {"status":"1"}.
     */
    private JSONObject genSuccessRes() {
        JSONObject res = new JSONObject();
        try {
            res.put("status", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return res;
    }

    /**
     * Holds only the most recently created loading dialog; hideProgressDialog can dismiss nothing
     * else.
     */
    private LoadingDialog progressDialog;

    public void showProgressDialog(Activity con, int showWordsId,
                                   boolean cancel) {
        try {
            // A new LoadingDialog replaces any earlier reference on every call.
            progressDialog = new LoadingDialog(con);
            if (!progressDialog.isShowing()) {
                progressDialog.setCancelable(cancel);
                progressDialog.setMessage(showWordsId);
                // Showing a dialog for a finishing activity raises a window error on Android, so
                // the show is skipped in that case. Any Throwable is then silently swallowed.
                if (!con.isFinishing()) {
                    progressDialog.show();
                }

            }
        } catch (Throwable e) {

        }
    }

    public void hideProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                // Cleared after dismissal, so a second hide call does nothing.
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(AppConfig.LOG_TAG, e.getMessage());
        }

    }

    //提现
    @JSMethod(uiThread = false)
    public void startTransferToBank(final String params, final JSCallback jsCallback) {
        try {
            WeexUtil.log(params, "req");

            // The current activity is used to post the work and as the popup's parent.
            Activity ac = MyApplication.getInstance().mActivityManager.getCurrentActivity();
            // Parsing happens on the UI thread inside the Runnable; parse errors there are logged
            // and reported to JS as a failure.
            ac.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Parsing is done inside the Runnable, so bad input is caught at the inner
                        // catch and reported as {"status":"0"}.
                        JSONObject paramJson = JSON.parseObject(params);

                        String opt_type = paramJson.getString("opt_type");
                        String amount = paramJson.getString("amount");// 转账金额
                        String withdrawType = paramJson.getString("withdrawType");
                        String bankCode = paramJson.getString("bankCode");
                        String cardNo = paramJson.getString("cardNo");

                        TransferPasswordPopWindow dialog = new TransferPasswordPopWindow(
                                ac, new TransferPasswordPopWindow.PayResultListener() {


                            // Plain data results are ignored; only withdraw results and close
                            // events reach JS.
                            @Override
                            public void onDataCallBack(JSONObject resultJson) {
                            }

                            @Override
                            public void onWithdrawDataCallBack(
                                    JSONObject resultJson) {
                                WeexUtil.log(resultJson.toString(), "res");
                                jsCallback.invoke(resultJson);//返回数据
                            }

                            @Override
                            public void onClose(JSONObject resultJson) {
                                WeexUtil.log(resultJson.toString(), "res");
                                jsCallback.invoke(resultJson);//返回数据
                            }
                        }, true);
                        // The five request values are passed to setPayInfo in request order before
                        // the popup is anchored bottom centre on the Weex container.
                        if (!dialog.isShowing()) {
                            dialog.setPayInfo(opt_type, amount, withdrawType,
                                    bankCode, cardNo);
                            dialog.showAtLocation(mWXSDKInstance.getContainerView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                        }
                    } catch (Throwable e) {
                        Log.logException(e);
                        jsCallback.invoke(genFailRes());
                    }
                }
            });
        } catch (JSONException e) {
            // This catch only covers code outside the posted Runnable; errors raised inside it are
            // handled by the inner catch.
            e.printStackTrace();
        }
    }
}
