package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.view.View;

import com.ralreno.oncon.R;

import unnamed.AccountController;

/**
 * The login screen (R.string.login_class): work number and password, and the ways to register,
 * log in by SMS code or find a forgotten password.
 */
public class LoginActivity extends BaseWorkNoLoginActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        setValue();
        initView();
        setListener();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        AccountController.EntryFrom from = null;
        if (v.getId() == R.id.register_TV) {
            from = AccountController.EntryFrom.Register;
        } else if (v.getId() == R.id.verifycode_login_TV) {
            from = AccountController.EntryFrom.Login_by_VerifyCode;
        } else if (v.getId() == R.id.findpwd_TV) {
            from = AccountController.EntryFrom.Forget_Password;
        }
        if (from != null) {
            Bundle bundle = new Bundle();
            bundle.putInt(AccountController.FROM_KEY, from.ordinal());
            AccountController.startRegister2Activity(this, bundle);
        }
    }
}
