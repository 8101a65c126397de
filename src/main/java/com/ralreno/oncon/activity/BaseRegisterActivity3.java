/*
 * Registration follow-up page that logs the user in with a stored password and then opens the main
 * screen. The setup methods have to run in order: initController, initViews, setListeners, then
 * setValues. setValues reads the launching Intent and, for a fresh registration, reveals the memo,
 * avatar and nickname views. submitPassword rebuilds the shared AccountSession and calls
 * AccountController.doLogin. Its result comes back through onLogined and is passed to
 * ActivityHandler. On success the main activity is launched and every other activity is finished.
 * On failure the progress dialog is hidden and an error is toasted.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralreno.analytics.Analytics;
import com.ralreno.core.util.AppConfig;
import com.ralreno.core.util.HeadImageHelper;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.StatKeys;
import com.ralreno.core.util.StringUtil;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.fc.selectimage.FriendCicleSelectImageActivity;
import com.ralreno.oncon.app.account.PasswordView;
import com.ralreno.oncon.application.LoginHelper;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.widget.HeadImageView;
import com.ralreno.oncon.widget.TitleView;

import java.lang.ref.WeakReference;

import unnamed.AccountController;
import unnamed.AccountSession;

/**
 * 注册后设置密码并自动登录的页面基类
 */
 public   class BaseRegisterActivity3 extends BaseActivity implements AccountController.LoginListener {
    /**
     * Created in initController and registered as the login callback target in setListeners. It is
     * released only in the launch callback of finishAllActivities, after the main activity has
     * started.
     */
    public AccountController controller;
    protected TitleView titleView;
    protected PasswordView newPasswordView;
    protected PasswordView confirmPasswordView;
    protected TextView nextButton;
    protected EditText nicknameEdit;
    protected HeadImageView headImage;

    protected final static int MSG_NEXT_STEP = 1;
    protected final static int MSG_LOGIN_SUCCESS = 3;
    protected final static int MSG_LOGIN_FAILED = 4;
    /**
     * Created in the field initializer, so it binds to the Looper of the thread that constructs
     * the activity. Login results posted to it are handled there instead of on the caller's
     * thread.
     */
    protected ActivityHandler handler = new ActivityHandler(this);
    protected String password;
    /**
     * Set only when the "needChangemobile" extra is non-empty. Otherwise it stays null, and
     * submitPassword uses it as the session username.
     */
    protected String mobile;
    protected String verifyCode;
    protected String ticket;
    protected String userRegStatus;
    /**
     * Holds an EntryFrom ordinal; isRegisterFlow compares it with EntryFrom.Register.ordinal().
     */
    protected int registerMode;
    protected Intent intent;
    /**
     * Passed to the image helper on every image result and recycled in onDestroy if it is still
     * live.
     */
    protected Bitmap headBitmap;
    protected HeadImageHelper imageHelper;

    /**
     * 结束其他页面，启动应用
     */
    private void finishAllActivities() {
        AccountController.startMainActivity(this, new Bundle(),
                new AccountController.LaunchCallback() {
                    @Override
                    public void onFinished() {
                        // The controller is released inside the launch callback, so it stays
                        // usable until the main activity has started. Only after that are all
                        // activities except the main class finished.
                        controller.release();
                        MyApplication.getInstance().mActivityManager.finishAllExcept(LoginHelper.getMainActivityClass());
                    }
                });
    }


    /**
     * Must run before setListeners, which dereferences controller.
     */
    public void initController() {
        controller = new AccountController(this);
        imageHelper = HeadImageHelper.getInstance(this);
    }

    public void initViews() {
        titleView = findViewById(R.id.title);
        // The nickname field and the next button are optional in the layout, so those fields can
        // stay null; later code checks for null before using them.
        if(findViewById(R.id.nickname_ET) != null){
            nicknameEdit = findViewById(R.id.nickname_ET);
        }
        newPasswordView = findViewById(R.id.newpwd);
        confirmPasswordView = findViewById(R.id.confirmpwd);
        // The two password views are dereferenced without checks, so every layout using this base
        // class must contain newpwd and confirmpwd.
        newPasswordView.setHint(R.string.set_password);
        styleEditText(newPasswordView.editText);
        confirmPasswordView.setHint(R.string.confirmpwd);
        styleEditText(confirmPasswordView.editText);
        if(findViewById(R.id.next) != null){
            nextButton = findViewById(R.id.next);
        }
        headImage = findViewById(R.id.head_IV);
    }

    public void setListeners() {
        controller.setLoginListener(this);
    }

    /**
     * Uses nextButton and headImage, so it must run after initViews. It also calls findViewById,
     * so the content view must already be set.
     */
    public void setValues() {
        intent = getIntent();
        String needChangemobile = intent.getStringExtra("needChangemobile");
        password = intent.getStringExtra("password");
        if (nextButton != null) {
            nextButton.setText(R.string.confirm);
        }
        if (!TextUtils.isEmpty(needChangemobile)) {
            mobile = needChangemobile;
        }
        verifyCode = intent.getStringExtra(AccountController.VERIFY_CODE_KEY);
        ticket = intent.getStringExtra(AccountController.TICKET_KEY);
        userRegStatus = intent.getStringExtra(AccountController.USER_REG_STATUS_KEY);
        // A missing FROM_KEY extra defaults to the Register ordinal. Entry mode alone then counts
        // as registration, and isRegisterFlow depends only on userRegStatus.
        registerMode = intent.getIntExtra(AccountController.FROM_KEY,
                AccountController.EntryFrom.Register.ordinal());
        // Only in the registration flow with status STATUS_ZERO are the memo, avatar and nickname
        // background made visible; they are not hidden here in any other case.
        if(isRegisterFlow()){
            View memoView = findViewById(R.id.memo);
            if(memoView != null){
                memoView.setVisibility(View.VISIBLE);
            }
            if(headImage != null){
                headImage.setVisibility(View.VISIBLE);
            }
            View nicknameBGView = findViewById(R.id.nickname_BG);
            if(nicknameBGView != null){
                nicknameBGView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Both checks must hold: the page was entered from Register and the status is STATUS_ZERO.
     * Because equals is called on the constant, a missing userRegStatus gives false rather than an
     * exception.
     */
    protected boolean isRegisterFlow(){
        return AccountController.EntryFrom.Register.ordinal() == registerMode && AccountController.STATUS_ZERO.equals(userRegStatus);
    }

    protected void submitPassword() {
        AccountSession info = AccountSession.getInstance();
        // The password is read before reset() and written back afterwards, so the value used for
        // login is the one held before the session was rebuilt. Login type "0" is used here, while
        // the work-number login uses "1".
        String storedPassword = info.getPassword();
        info.reset();
        info.setUsername(mobile);
        info.setPassword(storedPassword);
        info.setLoginType("0");
        // Token and ticket are cleared explicitly, so the login uses only username and password.
        info.setToken(null);
        info.setTicket(null);
        controller.doLogin(info, false, 30000, "", true, false, AccountController.LoginType.Pwd);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 20010 is the request code onClick uses to open the image picker. All four codes are
        // handed to the image helper, which updates headImage.
        if (requestCode == 1001 || requestCode == 1002
                || requestCode == 2002 || requestCode == 20010
        ) {
            // Any exception from the helper is logged instead of propagating, so a bad image
            // result leaves the page open.
            try {
                if (imageHelper != null) {
                    imageHelper.handleActivityResult(requestCode, headBitmap, data, headImage, mobile, false);
                }
            } catch (Exception e) {
                Log.error(AppConfig.LOG_TAG, e.getMessage(), e);
            }
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        int vid = v.getId();
        if (vid == com.ralreno.oncon.R.id.common_title_TV_left) {
            finish();
        } else if (vid == com.ralreno.oncon.R.id.head_IV || vid == com.ralreno.oncon.R.id.head_ll) {
            Intent intent = new Intent(this, FriendCicleSelectImageActivity.class);
            intent.putExtra("channel", "mng_self_head");
            intent.putExtra("need_select", 1);
            intent.putExtra("showVideo", false);
            // The result returns through onActivityResult with request code 20010.
            startActivityForResult(intent, 20010);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The isRecycled check avoids recycling a bitmap twice when the helper has already done
        // so.
        if (headBitmap != null && !headBitmap.isRecycled()) {
            headBitmap.recycle();
        }
        if (imageHelper != null) {
            imageHelper.release();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key is consumed and does nothing. Only the title's left button,
        // through onClick, closes the page.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onLogined(String code, String msg, AccountSession loginInfo) {
        Message message = Message.obtain();
        if ("0".equals(code)) {//登录成功
            message.what = MSG_LOGIN_SUCCESS;
        } else if ("-1".equals(code)) {
        } else {//登录失败
            message.what = MSG_LOGIN_FAILED;
            message.obj = msg;
        }
        // Code "0" maps to success and any code other than "-1" to failure, with msg attached. For
        // "-1", what keeps its default of 0, which matches no handler case, so that message is
        // ignored.
        handler.sendMessage(message);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onEvent(getApplicationContext(), StatKeys.ACTIVITY_PAUSE, null, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.setCurrentPage(StatKeys.REGISTER_PAGE);
        Analytics.onEvent(getApplicationContext(), StatKeys.ACTIVITY_RESUME, null, null);
    }

    /**
     * Hint and text colours, 16dip text, and 15dp left and 10dp right padding with no vertical
     * padding.
     */
    private void styleEditText(EditText editText) {
        editText.setHintTextColor(Color.parseColor("#dfdfdf"));
        editText.setTextColor(Color.parseColor("#919291"));
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

        int padding15 = getResources().getDimensionPixelSize(R.dimen.dp15);
        int padding10 = getResources().getDimensionPixelSize(R.dimen.dp10);

        editText.setPadding(padding15, 0, padding10, 0);
    }

    protected static class ActivityHandler extends Handler {
        WeakReference<BaseRegisterActivity3> activityRef;

        protected ActivityHandler(BaseRegisterActivity3 activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseRegisterActivity3 activity = activityRef.get();
            switch (msg.what) {
                case MSG_NEXT_STEP:
                    // Runs submitPassword on the handler's thread whenever a MSG_NEXT_STEP message
                    // is delivered.
                    activity.submitPassword();
                    break;
                case MSG_LOGIN_SUCCESS:
                    activity.finishAllActivities();
                    break;
                case MSG_LOGIN_FAILED:
                    activity.hideProgressDialog();
                    String errMsg = (String) msg.obj;
                    // When the controller gives no message, a fallback is built from the login and
                    // fail strings joined by a space.
                    if (StringUtil.isEmpty(errMsg)) {
                        errMsg = activity.getString(R.string.login) + " " + activity.getString(R.string.fail);
                    }
                    activity.toastToMessage(errMsg);
                    break;
            }
        }
    }
}
