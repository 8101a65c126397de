/*
 * Work-number login page: it checks the entered number and password, fills the shared
 * AccountSession, and starts the login through AccountController. The controller answers through
 * onLogined, which forwards the result to LoginHandler on the handler's thread. Success and code
 * "-1" both end in enterMainScreen, which initialises session, settings, contacts, messages and
 * services, then opens the main activity and finishes this page. The methods must run in this
 * order: setValue creates the controller, and initView must fill the fields before setListener
 * registers the login and focus listeners.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralreno.analytics.Analytics;
import com.ralreno.core.util.AppConfig;
import com.ralreno.core.util.CryptoUtil;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.StatKeys;
import com.ralreno.core.util.StringUtil;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.LoginHelper;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.service.NewRecommendAttentionService;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;

import unnamed.AccountController;
import unnamed.BaseController;
import unnamed.AccountSession;

public class BaseWorkNoLoginActivity  extends BaseActivity implements AccountController.LoginListener {
    /**
     * Declared as BaseController, but doLogin and setListener cast it to AccountController, which
     * setValue always assigns.
     */
    protected BaseController controller;
    protected AccountSession loginInfo;
    protected EditText worknoEdit;
    protected EditText passwordEdit;
    protected TextView loginButton;
    protected View worknoLine;
    protected View passwordLine;


    private static final int MSG_LOGIN_FAILED = 1;
    private static final int MSG_LOGIN_SUCCESS = 3;
    private static final int MSG_RELOGIN = 5;
    /**
     * Bound to the thread that constructs the activity. The activity is reached only through a
     * weak reference, so queued messages do not hold it.
     */
    BaseWorkNoLoginActivity.LoginHandler handler = new BaseWorkNoLoginActivity.LoginHandler(this);

    private static class LoginHandler extends Handler {

        WeakReference<BaseWorkNoLoginActivity> activityRef;

        LoginHandler(BaseWorkNoLoginActivity activity) {
            this.activityRef = new WeakReference<BaseWorkNoLoginActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseWorkNoLoginActivity activity = activityRef.get();
            switch (msg.what) {
                case MSG_LOGIN_SUCCESS:
                    activity.enterMainScreen();
                    break;
                // Code "-1" is treated like success and also opens the main screen.
                case MSG_RELOGIN:
                    activity.enterMainScreen();
                    break;
                case MSG_LOGIN_FAILED:
                    String errMsg = (String) msg.obj;
                    // An empty server message is replaced by the login and fail strings joined by
                    // a space.
                    if (StringUtil.isEmpty(errMsg)) {
                        errMsg = activity.getString(R.string.login) + " "
                                + activity.getString(R.string.fail);
                    }
                    activity.toastToMessage(errMsg);
                    break;
            }
        }
    }

    /**
     * The analytics event is sent before validation, so each login tap is counted, including
     * rejected ones.
     */
    private void doLogin(String workNo, String password) {
        Analytics.onEvent(getApplicationContext(),
                StatKeys.WORK_NO_LOGIN, null, null);
        // Input made only of whitespace is rejected. For example, "  " trims to length 0 and
        // triggers the "please enter work number" toast.
        if (StringUtil.isEmpty(workNo) || workNo.trim().length() == 0) {
            toastToMessage(getString(R.string.please_enter) + getString(R.string.work_number));
            return;
        }
        if (StringUtil.isEmpty(password) || password.trim().length() == 0) {
            toastToMessage(getString(R.string.please_enter) + getString(R.string.password));
            return;
        }
        // The shared session is reset and rebuilt with login type "1" and the work number as
        // username, so it carries nothing from an earlier login.
        loginInfo = AccountSession.getInstance();
        loginInfo.reset();
        loginInfo.setLoginType("1");
        loginInfo.setUsername(workNo);
        try {
            // The password's UTF-8 bytes are encrypted and then encoded, and the encoded result is
            // stored as the session password.
            byte[] encryptedPassword = CryptoUtil.encrypt(password.getBytes("UTF-8"));
            loginInfo.setPassword(CryptoUtil.encode(encryptedPassword));
            loginInfo.setCountryCode("0086");
        } catch (UnsupportedEncodingException e) {
            Log.error(AppConfig.LOG_TAG, e.getMessage(), e);
        }

        ((AccountController) controller).doLogin(loginInfo, true, 30000, "", false, AccountController.LoginType.Pwd);
    }


    private void enterMainScreen() {

        // These initialisers run before the main activity is started, so it opens with session,
        // settings, contacts, messages and services already prepared.
        LoginHelper.initSession();
        LoginHelper.initSettings();
        LoginHelper.initContacts();
        LoginHelper.initMessages();
        LoginHelper.initServices();

        try {
            // The contact-sync flag key is the username with "_sync_personalcontact" appended.
            // Errors from the sync or the service start are caught, so navigation still happens.
            if (MyApplication.getInstance().mPreferencesMan.getFlag(AccountSession.getInstance().getUsername() + "_sync_personalcontact")) {
                LoginHelper.syncPersonalContacts();
            }
            startService(
                    new Intent(MyApplication.getInstance(), NewRecommendAttentionService.class)
            );

        } catch (Exception e) {
            e.printStackTrace();
        }


        // The guide starts only when a user id exists and the login status is "0". Any exception
        // here is swallowed.
        try {
            if (!StringUtil.isEmpty(AccountSession.getInstance().getUserId())) {
                if ("0".equals(AccountSession.getInstance().getLoginStatus())) {
                    LoginHelper.startGuide();
                }
            }
        } catch (Exception e) {

        }
        startActivity(LoginHelper.getMainIntent(this));
        try {
            finish();
        } catch (Exception e) {
        }

    }

    /**
     * Must run before setListener, which casts and dereferences controller.
     */
    protected void setValue() {

        controller = new AccountController(this);

    }


    protected void initView() {
        worknoEdit = findViewById(R.id.workno_et);
        passwordEdit = findViewById(R.id.workno_pwd_et);
        loginButton = findViewById(R.id.login_btn);
        worknoLine = findViewById(R.id.workno_line);
        passwordLine = findViewById(R.id.workno_pwd_line);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public  void onClick(View v) {
        super.onClick(v);
        int vid = v.getId();
        if (vid == R.id.login_btn) {
            doLogin(worknoEdit.getText().toString(), passwordEdit.getText().toString());
        } else if (vid == com.ralreno.oncon.R.id.common_title_TV_left) {
            finish();
        }

    }

    @Override
    public void onLogined(String code, String msg, AccountSession info) {
        Message msgOfLogin = null;
        // "0" is success, "-1" becomes MSG_RELOGIN, and every other code becomes a failure
        // carrying msg.
        if ("0".equals(code)) {
            msgOfLogin = Message.obtain();
            msgOfLogin.what = MSG_LOGIN_SUCCESS;

        } else if ("-1".equals(code)) {
            msgOfLogin = Message.obtain();
            msgOfLogin.what = MSG_RELOGIN;
        } else {
            msgOfLogin = Message.obtain();
            msgOfLogin.what = MSG_LOGIN_FAILED;
            msgOfLogin.obj = msg;
        }
        handler.sendMessage(msgOfLogin);

    }


    protected void setListener() {
        ((AccountController) controller).setLoginListener(this);
        // While each field has focus its underline uses the workno_line_h drawable; otherwise it
        // uses workno_line_n.
        worknoEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    worknoLine.setBackgroundResource(R.drawable.workno_line_h);
                }else {
                    worknoLine.setBackgroundResource(R.drawable.workno_line_n);
                }
            }
        });
        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    passwordLine.setBackgroundResource(R.drawable.workno_line_h);
                }else {
                    passwordLine.setBackgroundResource(R.drawable.workno_line_n);
                }
            }
        });
    }
}
