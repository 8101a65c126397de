/*
 * Reads the country code, mobile and purpose from the intent and sends a verify code through
 * LoginRequest. On next it passes the mobile and code to the AccountController call that matches
 * the purpose. The controller reports logins through onLogined, because this activity is its
 * LoginListener: status "0" starts the main screen and then finishes this one, and any other
 * status shows a toast.
 */
package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ralreno.oncon.R;

import unnamed.AccountController;
import unnamed.AccountSession;
import unnamed.ApiResponse;
import unnamed.LoginRequest;

/**
 * The verify-code step (R.string.register2_class): the mobile number (extras "coutryCode",
 * "mobile"), a code sent to it by SMS, and what the code is for (extra "from", an
 * AccountController.EntryFrom ordinal): registering, a new password, a login by code, confirming a
 * login, a QR-code login or deleting the account.
 */
public class BaseRegisterActivity2 extends BaseActivity implements AccountController.LoginListener {

    /** The result of a registration or a one-key login. */
    public interface RegisterCallback {
        void onResult(String status, String message, AccountSession session);
    }

    /** The result of the one-key login the loading dialog waits for. */
    public interface LoadingCallback extends RegisterCallback {
    }

    /** Set when the code logged the user in (a registered number logging in by code). */
    public boolean verifyCodeLogin;

    private AccountController controller;
    private EditText mobileEdit;
    private EditText codeEdit;
    private String countryCode;
    private AccountController.EntryFrom from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register2);
        controller = new AccountController(this);
        controller.setLoginListener(this);
        mobileEdit = findViewById(R.id.mobile_ET);
        codeEdit = findViewById(R.id.verifycode_ET);
        // Without the coutryCode extra the code is "0086", which the send-code step treats as
        // domestic.
        countryCode = getIntent().hasExtra("coutryCode") ? getIntent().getStringExtra("coutryCode") : "0086";
        mobileEdit.setText(getIntent().getStringExtra("mobile"));
        // The purpose arrives as an ordinal under FROM_KEY and defaults to Register; an ordinal
        // outside the enum throws ArrayIndexOutOfBoundsException.
        from = AccountController.EntryFrom.values()[getIntent().getIntExtra(AccountController.FROM_KEY,
                AccountController.EntryFrom.Register.ordinal())];
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        String mobile = mobileEdit.getText().toString().trim();
        if (v.getId() == R.id.common_title_TV_left) {
            finish();
        } else if (v.getId() == R.id.sendcode_TV) {
            // Domestic numbers are sent bare, and others get the country code in front, so "0044"
            // with "7000" sends "00447000". The reply comes back in onCodeSent.
            new LoginRequest(this, true, this::onCodeSent).sendVerifyCode("0086".equals(countryCode) ? mobile : countryCode + mobile);
        } else if (v.getId() == R.id.next) {
            String code = codeEdit.getText().toString().trim();
            // The mobile is checked first, so when both are empty the toast names the mobile.
            if (mobile.isEmpty() || code.isEmpty()) {
                toastToMessage(getString(R.string.please_enter) + getString(mobile.isEmpty() ? R.string.username_or_mobile : R.string.verifycode));
                return;
            }
            switch (from) {
                case Register:
                    controller.registerByVerifyCode(mobile, code);
                    break;
                // Forgotten and reset passwords both go through the login-by-code call.
                case Forget_Password:
                case Reset_Password:
                    controller.loginByVerifyCode(mobile, code);
                    break;
                case Scan_Login:
                    controller.verifyQrcodeLogin(mobile, code);
                    break;
                case Unregister:
                    controller.unregisterAccount(mobile, code);
                    break;
                default:
                    // Every other purpose logs in by enterprise code and mobile, the only branch
                    // that is given the country code.
                    controller.loginByEnterCodeAndMobile(countryCode, mobile, code);
                    break;
            }
        }
    }

    private void onCodeSent(ApiResponse response) {
        // On failure the server's message is shown as it is.
        toastToMessage(response.isSuccess() ? getString(R.string.verifycode_sent) : response.getMessage());
    }

    @Override
    public void onLogined(String code, String message, AccountSession session) {
        if ("0".equals(code)) {
            // finish is posted to the UI thread once startMainActivity runs its callback.
            AccountController.startMainActivity(this, new Bundle(), () -> runOnUiThread(this::finish));
        } else {
            // A null or empty message falls back to the login and fail strings joined by a space.
            toastToMessage(message == null || message.isEmpty() ? getString(R.string.login) + " " + getString(R.string.fail) : message);
        }
    }
}
