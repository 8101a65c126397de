package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.view.View;

import com.ralreno.oncon.R;

import unnamed.AccountApi;
import unnamed.AccountController;
import unnamed.AccountSession;
import unnamed.ApiResponse;

/**
 * Setting the password after the verify code (R.string.register3_class and
 * R.string.find_pwd_new_pwd_class_name): a new account's password with a nickname, or a new
 * password for a registered number. The password is saved on the backend, then the account logs
 * in with it.
 */
public class RegisterPasswordActivity extends BaseRegisterActivity3 {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register3);
        initController();
        initViews();
        setValues();
        setListeners();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() != R.id.next) {
            return;
        }
        final String newPassword = newPasswordView.getText();
        if (newPassword.length() < 6 || newPassword.length() > 20) {
            toastToMessage(getString(R.string.password) + getString(R.string.str_format_error));
            return;
        }
        if (!newPassword.equals(confirmPasswordView.getText())) {
            toastToMessage(R.string.newpwd_confirmpwd_noequal);
            return;
        }
        final String nickname = nicknameEdit == null ? "" : nicknameEdit.getText().toString().trim();
        showProgressDialog(R.string.wait, false);
        new Thread(() -> {
            ApiResponse rs = new AccountApi(this).registerByVerifyCode(mobile, verifyCode,
                    isRegisterFlow() ? AccountController.REG_MODE_VERIFY : AccountController.MODE_ZERO, nickname, newPassword);
            if (rs.isSuccess()) {
                AccountSession.getInstance().setPassword(newPassword);
                handler.sendEmptyMessage(MSG_NEXT_STEP);
            } else {
                hideProgressDialog();
                toastToMessage(rs.getMessage());
            }
        }).start();
    }

}
