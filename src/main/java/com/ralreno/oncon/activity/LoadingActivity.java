package com.ralreno.oncon.activity;

import android.app.Activity;
import android.os.Bundle;

import com.ralreno.oncon.application.LoginHelper;

/**
 * The launcher: opens the main screen when an account is logged in, else the login screen.
 */
public class LoadingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(LoginHelper.isLoggedIn() ? LoginHelper.getMainIntent(this) : LoginHelper.getLoginIntent(this));
        finish();
    }
}
