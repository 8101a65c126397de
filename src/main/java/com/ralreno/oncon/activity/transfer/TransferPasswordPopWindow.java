/*
 * A full-screen bottom popup that collects a payment or withdrawal password and sends it through
 * the matching request path. Callers fill the order state with setPayInfo, setPaymentInfo,
 * setCardRequest or setWalletRequest, then show the window. On input the window dismisses itself
 * and routes the password, encrypted first when a key is set, to a worker thread or an async task.
 * That path shows a loading indicator and, on the UI thread, either reports a status JSON to the
 * PayResultListener or calls showAgain() to reopen the window at its saved position for a retry.
 * Closing reports status "2".
 */
package com.ralreno.oncon.activity.transfer;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.CodecUtil;
import com.ralreno.core.util.CipherUtil;
import com.ralreno.core.util.AppConfig;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.FragmentBaseActivity;
import com.ralreno.oncon.app.luckypacket.PayHelper;
import com.ralreno.oncon.data.PaymentData;
import com.ralreno.oncon.widget.LoadingDialog;

import rokudol.com.pswtext.PswText;

import unnamed.ApiResponse;
import unnamed.CardPayTask;
import unnamed.WalletPayTask;
import unnamed.CardPayRequest;
import unnamed.WalletPayRequest;
import unnamed.PayInfo;

/**
 * The package-private fields below are read and written directly by PayThread, BankCardPayThread
 * and WithdrawThread.
 */
public class TransferPasswordPopWindow extends PopupWindow {
    Context context;
    private View infoView;
    private TextView infoTextView;
    private TextView infoMoneyView;
    private ImageView closeButton;
    private TextView subTitleView;
    private PswText passwordView;
    private View contentView;
    /**
     * "0" makes the threads and the channel-"0" card request take card number, account and token
     * from paymentData.
     */
    String payMode;
    String amount;
    String orderNo;
    String bizType;
    String channel;
    String payeeNo;
    String payeeName;
    /**
     * The three result fields hold the last serialized result string for the payment, withdrawal
     * and bank-card flows respectively.
     */
    String payResult;
    String withdrawResult;
    String cardResult;
    /**
     * Set once in the constructor. When true, input always goes to withdraw() and close and
     * failure reports go to onWithdrawDataCallBack.
     */
    boolean withdrawMode;

    /**
     * Selects the request path: "1" runs PayThread, "2" runs BankCardPayThread, and "0" builds a
     * fresh card request. Any other value falls back to a preset card request, then to the wallet
     * request.
     */
    private String payChannel;
    private PayInfo bankCardInfo;
    /**
     * Encryption is used only when AppConfig.encryptPassword is on and this key is non-empty.
     * setPayInfoWithData always leaves it empty.
     */
    private String cryptKey;
    PaymentData paymentData;

    /**
     * Recorded by showAtLocation so that showAgain() can reopen the window in the same spot. It
     * stays null until the window is first shown that way.
     */
    View anchorView;
    int gravity, offsetX, offsetY;

    PayResultListener callback;
    private CardPayRequest cardRequest;
    private WalletPayRequest walletRequest;
    private LoadingDialog loadingDialog;

    PayHelper payHelper;

    /**
     * Payment results with status "1" or "0" go to onDataCallBack. Withdraw mode sends its
     * results, failures and a close to onWithdrawDataCallBack. A close in payment mode sends
     * status "2" to onClose.
     */
    public interface PayResultListener {

        public void onDataCallBack(JSONObject data);

        public void onWithdrawDataCallBack(JSONObject data);

        public void onClose(JSONObject data);

    }

    /**
     * Together with signData, this is forwarded unchanged to the transfer call by PayThread.
     */
    String extraData;

    String signData;

    /**
     * The wallet request is used only when payChannel matches none of "0", "1" or "2" and no card
     * request was set.
     */
    public void setWalletRequest(WalletPayRequest walletRequest) {
        this.walletRequest = walletRequest;
    }

    /**
     * The listener is required. It is kept in callback for the request paths and used directly by
     * the close button.
     */
    public TransferPasswordPopWindow(final Context context,
                                     final PayResultListener listener, boolean mode) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.bottom_transfer_password_popwindow, null);
        closeButton = contentView
                .findViewById(R.id.pay_title_close);
        subTitleView = contentView
                .findViewById(R.id.pay_subTitle_txt);
        subTitleView.setText(R.string.pay_enter_password);
        infoView = contentView.findViewById(R.id.pay_info);
        infoView.setVisibility(View.GONE);
        infoTextView = contentView.findViewById(R.id.pay_info_txt);
        infoMoneyView = contentView.findViewById(R.id.pay_info_money);
        passwordView = contentView.findViewById(R.id.password_view);

        callback = listener;

        setContentView(contentView);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setWidth(LayoutParams.FILL_PARENT);
        setHeight(LayoutParams.FILL_PARENT);
        setFocusable(true);
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);
        setAnimationStyle(R.style.AnimBottom);
        setBackgroundDrawable(null);

        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        payHelper = new PayHelper(context);
        withdrawMode = mode;

        // Requested at construction so the keyboard appears once the popup is up. showAgain()
        // requests it again on every reopen.
        showKeyboard();

        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closing sends status "2" to the callback for the current mode before dismissing.
                if (withdrawMode) {
                    listener.onWithdrawDataCallBack(buildCancelJson());
                } else {
                    listener.onClose(buildCancelJson());
                }
                TransferPasswordPopWindow.this.dismiss();
            }
        });

        passwordView.setInputCallBack(new PswText.b() {

            @Override
            public void a(final String password) {
                // Dismissed before the request starts; retryable errors bring it back through
                // showAgain(), which the saved anchor makes possible.
                TransferPasswordPopWindow.this.dismiss();
                // With encryption on and a key given, submitPassword() encrypts the password with cryptKey and
                // then applies the same routing. Otherwise the password is sent as typed.
                if (AppConfig.encryptPassword && !TextUtils.isEmpty(cryptKey)) {
                    submitPassword(password);
                } else {
                    // Checks run in this order: withdraw mode first, then payChannel, then
                    // whichever request object was set. If nothing matches, no request starts even
                    // though the window is already dismissed.
                    if (withdrawMode) {
                        withdraw(password);
                    } else if ("1".equals(payChannel)) {
                        payByBalance(password);
                    } else if ("2".equals(payChannel)) {
                        payByBankCard(password);
                    } else if ("0".equals(payChannel)) {
                        // Requires bankCardInfo to have been set through setPaymentInfo. The
                        // request takes bankCardInfo's amount, replaces any card request set
                        // earlier, and carries the paymentData token only when payMode is "0".
                        setCardRequest(new CardPayRequest(bankCardInfo.amount, "0".equals(payMode) ? paymentData.bankCardToken : ""));
                        payByCardToken(password);
                    } else if (cardRequest != null) {
                        payByCardToken(password);
                    } else if (walletRequest != null) {
                        payByAccount(password);
                    }
                }

            }
        });

        contentView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back dismisses the window without notifying the listener, unlike the close
                // button. Returning false leaves the key event unconsumed.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                }
                return false;
            }
        });
    }

    /**
     * Saves the position so showAgain() can reopen the window in the same place after a retryable
     * error.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        anchorView = parent;
        this.gravity = gravity;
        this.offsetX = x;
        this.offsetY = y;
        super.showAtLocation(parent, gravity, x, y);
    }

    /**
     * 显示键盘
     */
    private void showKeyboard() {
        // The 200 ms delay lets the field take focus after the popup is laid out. toggleSoftInput
        // flips the keyboard's state, so it shows the keyboard only if it is hidden at that
        // moment.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                passwordView.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 200);
    }

    /**
     * The context must be an Activity. The loading indicator is shown non-cancelable, and
     * BankCardPayThread hides it again on the UI thread whatever the outcome.
     */
    public void payByBankCard(final String password) {
        Activity activity;
        try {
            activity = (Activity) context;
            showLoading(activity, R.string.wait, false);
            new BankCardPayThread(this, activity, password).start();
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onDataCallBack(buildFailJson());
        }
    }

    /**
     * This starts the transfer path: PayThread reads the payee, amount and extra fields from this
     * window and writes payResult.
     */
    public void payByBalance(final String password) {
        Activity activity;
        try {
            activity = (Activity) context;
            showLoading(activity, R.string.wait, false);
            new PayThread(this, activity, password).start();
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onDataCallBack(buildFailJson());
        }
    }

    /**
     * Status "2" means the user closed the window. buildFailJson and buildSuccessJson below use
     * "0" and "1" in the same way.
     */
    private JSONObject buildCancelJson() {
        JSONObject data = new JSONObject();
        try {
            data.put("status", "2");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    private JSONObject buildFailJson() {
        JSONObject data = new JSONObject();
        try {
            data.put("status", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    private JSONObject buildSuccessJson() {
        JSONObject data = new JSONObject();
        try {
            data.put("status", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Sets the fields for the withdraw flow. orderNo, bizType and channel are read only by
     * WithdrawThread.
     */
    public void setPayInfo(String payMode, String amount, String orderNo, String bizType, String channel) {
        this.payMode = payMode;
        this.amount = amount;
        this.orderNo = orderNo;
        this.bizType = bizType;
        this.channel = channel;
    }

    /**
     * Passes no bankCardInfo and empty extraData, signData and cryptKey, so passwords set up this
     * way are never encrypted and the info panel is left as it was.
     */
    public void setPayInfoWithData(String payMode, String amount, String payeeNo, String payeeName, String payChannel, PaymentData paymentData) {
        setPaymentInfo(payMode, amount, payeeNo, payeeName, payChannel, paymentData, null, "", "", "");
    }

    /**
     * If the window was never shown through showAtLocation, this does nothing. Otherwise it
     * reopens at the saved position, calls the password view's a(), and requests the keyboard
     * again. Any error is only logged.
     */
    public void showAgain() {
        if (anchorView == null) {
            return;
        }
        try {
            showAtLocation(anchorView, gravity, offsetX, offsetY);
            passwordView.a();
            showKeyboard();
        } catch (Throwable e) {
            Log.error(e);
        }
    }

    /**
     * Withdraw path: WithdrawThread reports only through onWithdrawDataCallBack and writes
     * withdrawResult.
     */
    public void withdraw(final String password) {
        Activity activity;
        try {
            activity = (Activity) context;
            showLoading(activity, R.string.wait, false);
            new WithdrawThread(this, activity, password).start();
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onWithdrawDataCallBack(buildFailJson());
        }
    }

    /**
     * Requires setWalletRequest to have been called. Results come back through the WalletPayTask
     * callback, which hides the loading indicator itself before handling the status.
     */
    public void payByAccount(final String password) {
        Activity activity;
        try {
            activity = (Activity) context;
            showLoading(activity, R.string.wait, false);

            WalletPayTask walletPayTask = new WalletPayTask(this.context, new WalletPayTask.Callback() {
                @Override
                public void onResult(ApiResponse resp) {
                    hideLoading();
                    if (resp.isSuccess()) {
                        org.json.JSONObject data = (org.json.JSONObject) resp.getData();
                        JSONObject retData = new JSONObject();
                        retData.put("status", "1");
                        retData.put("resData", JSON.parse(data.toString()));
                        payResult = retData.toString();
                        TransferPasswordPopWindow.this.callback.onDataCallBack(retData);
                    } else if ("100802".equals(resp.getStatus()) || "202407t".equals(resp.getStatus())) {
                        Toast.makeText(activity, context.getResources().getString(R.string.pay_wrong_password), Toast.LENGTH_LONG).show();
                        showAgain();
                    } else if("9999600".equals(resp.getStatus())){
                        Toast.makeText(activity, resp.getMessage(), Toast.LENGTH_LONG).show();
                        showAgain();
                    }else if("9999433".equals(resp.getStatus())){
                        Toast.makeText(activity, resp.getMessage(), Toast.LENGTH_LONG).show();
                        showAgain();
                    }else if("9999418".equals(resp.getStatus())){
                        Toast.makeText(activity, resp.getMessage(), Toast.LENGTH_LONG).show();
                        showAgain();
                    }else if("9999417".equals(resp.getStatus())){
                        Toast.makeText(activity, resp.getMessage(), Toast.LENGTH_LONG).show();
                        showAgain();
                    }else if("9999411".equals(resp.getStatus())){
                        Toast.makeText(activity, resp.getMessage(), Toast.LENGTH_LONG).show();
                        showAgain();
                    } else {
                        // Unlike the thread paths, this toast always starts with the
                        // transaction_fail text and appends ":" plus the server message when there
                        // is one.
                        Toast.makeText(activity, context.getResources().getString(R.string.transaction_fail) + (TextUtils.isEmpty(resp.getMessage()) ? "" : (":" + resp.getMessage())), Toast.LENGTH_LONG).show();
                        org.json.JSONObject data = (org.json.JSONObject) resp.getData();
                        JSONObject retData = new JSONObject();
                        retData.put("status", "0");
                        if (data != null)
                            retData.put("resData", JSON.parse(data.toString()));
                        payResult = retData.toString();
                        TransferPasswordPopWindow.this.callback.onDataCallBack(retData);
                    }
                }
            });
            // The password is written into the shared request object just before it is executed,
            // so the request carries the latest attempt.
            walletRequest.setPassword(password);
            walletPayTask.execute(walletRequest);
        } catch (JSONException e) {
            Log.error(e);
            callback.onDataCallBack(buildFailJson());
        }
    }

    /**
     * Uses cardRequest, which comes either from setCardRequest or from the channel-"0" branch that
     * builds it just before this call. The status handling matches payByAccount, except that
     * "202407t" is not treated as a wrong password here.
     */
    public void payByCardToken(final String password) {
        Activity activity;
        try {
            activity = (Activity) context;
            showLoading(activity, R.string.wait, false);

            CardPayTask cardPayTask = new CardPayTask(this.context, new CardPayTask.Callback() {
                @Override
                public void onResult(ApiResponse resp) {
                    hideLoading();
                    if (resp.isSuccess()) {
                        org.json.JSONObject data = (org.json.JSONObject) resp.getData();
                        JSONObject retData = new JSONObject();
                        retData.put("status", "1");
                        retData.put("resData", JSON.parse(data.toString()));
                        payResult = retData.toString();
                        TransferPasswordPopWindow.this.callback.onDataCallBack(retData);
                    } else if ("100802".equals(resp.getStatus())) {
                        Toast.makeText(activity, context.getResources().getString(R.string.pay_wrong_password), Toast.LENGTH_LONG).show();
                        showAgain();
                    } else if("9999600".equals(resp.getStatus())){
                        Toast.makeText(activity, resp.getMessage(), Toast.LENGTH_LONG).show();
                        showAgain();
                    }else if("9999433".equals(resp.getStatus())){
                        Toast.makeText(activity, resp.getMessage(), Toast.LENGTH_LONG).show();
                        showAgain();
                    }else if("9999418".equals(resp.getStatus())){
                        Toast.makeText(activity, resp.getMessage(), Toast.LENGTH_LONG).show();
                        showAgain();
                    }else if("9999417".equals(resp.getStatus())){
                        Toast.makeText(activity, resp.getMessage(), Toast.LENGTH_LONG).show();
                        showAgain();
                    }else if("9999411".equals(resp.getStatus())){
                        Toast.makeText(activity, resp.getMessage(), Toast.LENGTH_LONG).show();
                        showAgain();
                    } else {
                        Toast.makeText(activity, context.getResources().getString(R.string.transaction_fail) + (TextUtils.isEmpty(resp.getMessage()) ? "" : (":" + resp.getMessage())), Toast.LENGTH_LONG).show();
                        org.json.JSONObject data = (org.json.JSONObject) resp.getData();
                        JSONObject retData = new JSONObject();
                        retData.put("status", "0");
                        if (data != null)
                            retData.put("resData", JSON.parse(data.toString()));
                        payResult = retData.toString();
                        TransferPasswordPopWindow.this.callback.onDataCallBack(retData);
                    }
                }
            });
            cardRequest.setPassword(password);
            cardPayTask.execute(cardRequest);
        } catch (JSONException e) {
            Log.error(e);
            callback.onDataCallBack(buildFailJson());
        }
    }

    /**
     * A null paymentData or bankCardInfo keeps the previous value. A non-null bankCardInfo shows
     * the info panel with its money text, and its info line is hidden when infoText is empty.
     */
    public void setPaymentInfo(String payMode, String amount, String payeeNo, String payeeName, String payChannel,
                               PaymentData paymentData, PayInfo bankCardInfo, String extraData, String signData, String cryptKey) {
        this.payMode = payMode;
        this.amount = amount;
        this.payeeNo = payeeNo;
        this.payeeName = payeeName;
        this.payChannel = payChannel;
        this.extraData = extraData;
        this.signData = signData;
        this.cryptKey = cryptKey;

        if (paymentData != null) {
            this.paymentData = paymentData;
        }
        if (bankCardInfo != null) {
            this.bankCardInfo = bankCardInfo;
            infoView.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(this.bankCardInfo.infoText)) {
                infoTextView.setVisibility(View.GONE);
            } else {
                infoTextView.setVisibility(View.VISIBLE);
                infoTextView.setText(this.bankCardInfo.infoText);
            }
            infoMoneyView.setText(this.bankCardInfo.getMoneyText());
        }

    }

    public void setCardRequest(CardPayRequest cardRequest) {
        this.cardRequest = cardRequest;
    }

    /**
     * The password bytes, taken in the platform default charset, are encrypted with cryptKey and
     * encoded to a string by CodecUtil. The result then follows the same routing as plain input.
     * Unlike plain input, an unmatched route calls hideLoading. Any exception, including an
     * encryption failure, reports status "0" to the callback for the current mode.
     */
    public void submitPassword(final String password) {
        try {
            byte[] bpass = password.getBytes();
            byte[] epass = CipherUtil.encrypt(bpass, cryptKey);
            String encodePass = CodecUtil.encodeToString(epass);

            if (withdrawMode) {
                withdraw(encodePass);
            } else if ("1".equals(payChannel)) {
                payByBalance(encodePass);
            } else if ("2".equals(payChannel)) {
                payByBankCard(encodePass);
            } else if ("0".equals(payChannel)) {
                setCardRequest(new CardPayRequest(bankCardInfo.amount, "0".equals(payMode) ? paymentData.bankCardToken : ""));
                payByCardToken(encodePass);
            } else if (cardRequest != null) {
                payByCardToken(encodePass);
            } else if (walletRequest != null) {
                payByAccount(encodePass);
            } else {
                hideLoading();
            }

        } catch (Throwable e1) {
            Log.error(e1);
            if (withdrawMode) {
                callback.onWithdrawDataCallBack(buildFailJson());
            } else {
                callback.onDataCallBack(buildFailJson());
            }
        }

    }

    /**
     * Inside a BaseActivity or FragmentBaseActivity the shared PayHelper dialog is used and the
     * activity argument is ignored. Otherwise one LoadingDialog is reused per activity and rebuilt
     * when the activity changes. It is not reconfigured while already showing, and it is not shown
     * for a finishing activity.
     */
    public void showLoading(Activity activity, int res, boolean cancelable) {

        if ((context instanceof BaseActivity) || (context instanceof FragmentBaseActivity)) {
            payHelper.showLoading(res, cancelable);
        } else {
            try {
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(activity);
                } else {
                    if (loadingDialog.context != activity) {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        loadingDialog = new LoadingDialog(activity);
                    }
                }

                if (loadingDialog.isShowing()) {
                    return;
                }
                loadingDialog.setCancelable(cancelable);
                loadingDialog.setMessage(res);

                if (!activity.isFinishing()) {
                    loadingDialog.show();
                }
            } catch (Throwable e) {
                Log.error(e);
            }
        }
    }

    /**
     * Uses the same context test as showLoading so that the matching indicator is hidden. Errors
     * are only logged.
     */
    public void hideLoading() {
        if ((context instanceof BaseActivity) || (context instanceof FragmentBaseActivity)) {
            payHelper.hideLoading();
        } else {
            try {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            } catch (Exception e) {
                Log.error(e);
            }
        }
    }
}
