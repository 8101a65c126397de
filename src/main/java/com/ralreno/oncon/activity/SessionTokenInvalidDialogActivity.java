package com.ralreno.oncon.activity;

import android.app.AlertDialog;
import android.os.Bundle;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.LoginHelper;

import unnamed.AccountController;

/**
 * Shown when the backend says the session is no longer valid (extra "message"): the user can
 * only log in again.
 */
public class SessionTokenInvalidDialogActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AlertDialog.Builder(this).setMessage(getIntent().getStringExtra(AccountController.MESSAGE_KEY))
                .setCancelable(false)
                .setPositiveButton(R.string.login, (dialog, which) -> LoginHelper.logout(this, null, R.string.wait, false, false))
                .show();
    }
}
