package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ralreno.oncon.R;

import unnamed.AccountController;

/**
 * Changing the password: the old one and the new one twice.
 */
public class UpdPasswordActivity extends BaseActivity {

    private AccountController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upd_password);
        controller = new AccountController(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.common_title_TV_left) {
            finish();
        } else if (v.getId() == R.id.next) {
            controller.changePassword(text(R.id.oldpwd_ET), text(R.id.newpwd_ET), text(R.id.confirmpwd_ET));
        }
    }

    private String text(int id) {
        return ((EditText) findViewById(id)).getText().toString();
    }
}
