/*
 * Shows the confirm layout. The confirm button sends a "qrcode_login_confirm" request with the
 * scanned qrcodeID and this account's username and auth token. A success toasts and closes the
 * screen; a failure toasts the server's message and leaves the screen open, so the user can try
 * again.
 */
package com.ralreno.oncon.app.user;

import android.os.Bundle;
import android.view.View;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;

import unnamed.AccountSession;
import unnamed.ApiResponse;
import unnamed.BaseRequest;

/**
 * Confirms the login of another device that scanned the QR code (extra "qrcodeID") with this
 * account.
 */
public class QrcodeLoginConfirmActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qrcode_login_confirm);
    }

    @Override
    public void onClick(View v) {
        // Calls the base handler first, so whatever BaseActivity does on clicks still happens.
        super.onClick(v);
        // The left title view acts as back.
        if (v.getId() == R.id.common_title_TV_left) {
            finish();
        } else if (v.getId() == R.id.confirm_BTN) {
            // The result is delivered to onConfirmed; the extra is read again on each press.
            new BaseRequest(this, true, this::onConfirmed).start("qrcode_login_confirm",
                    "qrcodeID", getIntent().getStringExtra("qrcodeID"), "username", AccountSession.getInstance().getUsername(),
                    "authToken", AccountSession.getInstance().getAuthToken());
        }
    }

    private void onConfirmed(ApiResponse response) {
        toastToMessage(response.isSuccess() ? getString(R.string.success) : response.getMessage());
        // Only a successful response closes the screen.
        if (response.isSuccess()) {
            finish();
        }
    }
}
