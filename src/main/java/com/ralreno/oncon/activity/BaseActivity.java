/*
 * Common base for every screen. setContentView(int) wires the title bar's left and right buttons
 * to onClick, which subclasses override. onResume and onPause keep isResumed in step, and toasts
 * and a LoadingDialog built on first use go through runOnUiThread so worker threads can call them.
 * onDestroy dismisses any dialog still showing.
 */
package com.ralreno.oncon.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.oncon.widget.LoadingDialog;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base of the app's screens: toasts and the progress dialog (callable from any thread), the title
 * bar's buttons wired to onClick, and whether the screen is in front.
 */
public class BaseActivity extends Activity implements View.OnClickListener {

    /** True while the screen is resumed. */
    public final AtomicBoolean isResumed = new AtomicBoolean(false);

    private LoadingDialog progressDialog;

    /** The device language as "zh_CN". */
    public static String getLang() {
        Locale locale = Locale.getDefault();
        // An empty country leaves a trailing underscore, as in "en_".
        return locale.getLanguage() + "_" + locale.getCountry();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void initContentView(int layoutResID) {
        setContentView(layoutResID);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Layouts without these ids are allowed: a missing view is skipped.
        for (int id : new int[]{R.id.common_title_TV_left, R.id.common_title_TV_right}) {
            View v = findViewById(id);
            if (v != null) {
                v.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set after super.onResume and cleared before super.onPause, so it is true only between
        // those two calls.
        isResumed.set(true);
    }

    @Override
    protected void onPause() {
        isResumed.set(false);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        hideProgressDialog();
        super.onDestroy();
    }

    public void toastToMessage(final int resId) {
        toastToMessage(getString(resId));
    }

    public void toastToMessage(final String message) {
        runOnUiThread(() -> Toast.makeText(this, message, Toast.LENGTH_SHORT).show());
    }

    public void showProgressDialog(final int resId, final boolean cancelable) {
        runOnUiThread(() -> {
            // A finishing screen shows no dialog. The single dialog is created once and then
            // reused with a new message and cancel setting.
            if (isFinishing()) {
                return;
            }
            if (progressDialog == null) {
                progressDialog = new LoadingDialog(this);
            }
            progressDialog.setMessage(resId);
            progressDialog.setCancelable(cancelable);
            progressDialog.show();
        });
    }

    public void hideProgressDialog() {
        runOnUiThread(() -> {
            // Only a dialog that was created and is showing gets dismissed, so calling this again,
            // or before any show, does nothing.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        });
    }
}
