/*
 * Drives the account flows of an Android client: password and verification-code login,
 * registration, password change and reset, unregistration, profile tags and head pictures, plus
 * enterprise and local contact synchronization. Long-running calls run on new threads and report
 * back either through callbacks or by posting codes to messageHandler, which runs on the thread
 * that built the controller. Login replies are merged into the AccountSession singleton and
 * persisted through AccountStore, and the session's syncTime string links login to contact sync.
 * Contact sync is a two-step sequence that shares static state: syncContactsServer records
 * lastSyncTime and syncStatus, then syncContacts downloads and parses the files it reported.
 * Dialogs are created lazily under one shared static lock and reused for the life of the
 * controller.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.ralreno.analytics.Analytics;
import com.ralreno.analytics.SyncRecord;
import com.ralreno.core.util.AnalyticsEvents;
import com.ralreno.core.util.AppConfig;
import com.ralreno.core.util.Base64Util;
import com.ralreno.core.util.BitmapSaver;
import com.ralreno.core.util.CacheUtil;
import com.ralreno.core.util.CipherUtil;
import com.ralreno.core.util.DateUtil;
import com.ralreno.core.util.DesUtil;
import com.ralreno.core.util.DeviceUtil;
import com.ralreno.core.util.DigestUtil;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.SmsUtil;
import com.ralreno.core.util.StringUtil;
import com.ralreno.core.util.TempBitmapHolder;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseRegisterActivity2;
import com.ralreno.oncon.activity.ConsummationInfoActivity;
import com.ralreno.oncon.activity.LoadingActivity;
import com.ralreno.oncon.activity.SelfInfoActivity;
import com.ralreno.oncon.activity.SessionTokenInvalidDialogActivity;
import com.ralreno.oncon.activity.ShowTagActivity;
import com.ralreno.oncon.activity.UpdPasswordActivity;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.app.account.AccountManageApi;
import com.ralreno.oncon.app.im.data.ImDataManager;
import com.ralreno.oncon.app.im.util.ImConstants;
import com.ralreno.oncon.app.personappcenter.PersonAppCenterLoader;
import com.ralreno.oncon.app.team.TeamManager;
import com.ralreno.oncon.app.user.QrcodeLoginConfirmActivity;
import com.ralreno.oncon.application.LoginHelper;
import com.ralreno.oncon.application.LoginStatus;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.application.NotificationHelper;
import com.ralreno.oncon.data.DepartmentData;
import com.ralreno.oncon.data.FriendData;
import com.ralreno.oncon.data.HeadBitmapData;
import com.ralreno.oncon.data.LoadingBGInfo;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.Orgnization;
import com.ralreno.oncon.glide.HeadImageLoader;
import com.ralreno.oncon.service.NewRecommendAttentionService;
import com.ralreno.oncon.widget.LoadingDialog;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountController extends BaseController implements DialogInterface.OnCancelListener {

    /**
     * Bundle keys used to pass verification results to the next registration or password screen;
     * the receiving screens read the same strings, so renaming one breaks the hand-off.
     */
    public static String TICKET_KEY = "ticket";
    public static String VERIFY_CODE_KEY = "verifyCode";
    public static String USER_REG_STATUS_KEY = "userRegStatus";
    public static String MESSAGE_KEY = "message";

    /**
     * Mode passed to checkVerifyCode by registerByVerifyCode; the login and QR paths pass
     * DEFAULT_MODE instead.
     */
    public static String REG_MODE_VERIFY = "1";

    /**
     * 从哪个界面进入注册流程
     */
    public static String FROM_KEY = "from";

    public static final int MODE_REGISTER = 1;


    public final static int MODE_FIND_PWD = 7;
    public static final int MODE_RESET_PWD = 10;

    /**
     * MODE_ONE is compared with the account mode returned by queryAccountMode; DEFAULT_MODE and
     * MODE_ZERO are sent as mode arguments to the verification and registration calls.
     */
    public static String MODE_ONE = "1";
    public static String DEFAULT_MODE = "0";
    public static String STATUS_ONE = "1";
    public static String STATUS_ZERO = "0";

    public static String MODE_TWO = "2";
    public static String MODE_ZERO = "0";
    // 密码是否过期的判定天数
    public static int PWD_PROMPT_DAYS = 180;
    /**
     * Shared between the two sync steps: syncContactsServer stores the merged "code~time|..."
     * stamp here, and syncContacts later writes it to the session and AccountStore, so
     * syncContacts must run after a successful syncContactsServer.
     */
    private static String lastSyncTime;
    /**
     * Needed-check flag of the last server handled by syncContactsServer; syncContacts passes it
     * to parseContactFile and EnterpriseContactDao.saveAll, where "0" marks a full sync.
     */
    private static String syncStatus;
    /**
     * Codes posted to messageHandler, each selecting one case of its switch, so no two of them may
     * share a value. MSG_SEND_SMS is package-private, so other classes in the package can post it
     * too.
     */
    static final int MSG_SEND_SMS = 25;
    private static final int MSG_REGISTER_OK = 1;
    private static final int MSG_REGISTER_FAIL = 2;

    private static final int MSG_FIND_PWD_NEXT = 7;
    private static final int MSG_FIND_PWD_RESULT = 8;
    private static final int MSG_UPDATE_PWD_OK = 9;
    private static final int MSG_UPDATE_PWD_FAIL = 10;
    private static final int MSG_ADD_TAG_OK = 11;
    private static final int MSG_ADD_TAG_FAIL = 12;
    private static final int MSG_BIND_HEAD_OK = 13;
    private static final int MSG_BIND_HEAD_FAIL = 14;

    private static final int MSG_DEL_TAG_OK = 15;
    private static final int MSG_DEL_TAG_FAIL = 16;

    private static final int MSG_TIP_REGISTER = 20;
    private static final int MSG_TIP_SMS = 21;
    private static final int MSG_TIP_LOGIN = 22;
    private static final int MSG_TIP_BINDING = 23;
    private static final int MSG_NO_SMS_RIGHT = 24;


    private LoginListener loginListener;
    /**
     * Static lock guarding lazy creation of the stores and dialogs; it is shared by every
     * controller instance, so creation in one instance briefly blocks the others.
     */
    private static final Object lock = new Object();
    private AccountStore accountStore;
    private SettingsStore configStore;
    /**
     * Bitmap from the latest upload attempt; the retry dialog shown for MSG_BIND_HEAD_FAIL resends
     * this field, not the original argument.
     */
    private Bitmap headBitmap;
    /**
     * Guard that lets only one refreshAfterLogin worker run at a time across all instances.
     */
    private static AtomicBoolean checkRunning = new AtomicBoolean(false);

    /**
     * Created by startLoadingTask; the MSG_TIP_* cases of messageHandler change its text, so those
     * messages must only be posted after startLoadingTask has run.
     */
    public LoadingDialog loadingDialog;

    private AlertDialog confirmDialog;
    private AlertDialog newDeviceDialog;
    private AlertDialog resetPwdDialog;
    private AlertDialog longTimeNoLoginDialog;
    private AlertDialog smsVerifyDialog;
    private AlertDialog unregisterSuccessDialog;
    private AlertDialog unregisterDialog;
    private AlertDialog pwdExpiredDialog;
    private AlertDialog messageDialog;

    /**
     * Timer and remaining seconds for the automatic logout countdown in showUnregisterSuccess.
     */
    private Timer countdownTimer;
    private int countdownSeconds;


    /**
     * Click action of the unregister-success dialog; the countdown triggers the same action by
     * clicking the button itself.
     */
    private DialogInterface.OnClickListener backClickListener;

    public AccountController(Context context) {
        super(context);
    }

    /**
     * Receives every login outcome from doLogin and loginByEnterCodeAndMobile, with the server
     * status code ("-1" for the offline path), its message and the session.
     */
    public interface LoginListener {
        void onLogined(String code, String message, AccountSession accountSession);
    }

    /**
     * Each code is sent by getLoginCheckTypes to ask the server which extra checks this kind of
     * login needs.
     */
    public enum LoginType {
        Pwd("1"), VerifyCode("2"), OneKey("3"), Scan("4");

        public String code = "1";

        LoginType(String code) {
            this.code = code;
        }
    }

    /**
     * Server codes for extra login checks; getLoginCheckTypes treats None as an instruction to
     * skip all checks.
     */
    public enum LoginCheckType {
        None("0"), VerifyCode("1");

        public String code = "0";

        LoginCheckType(String code) {
            this.code = code;
        }
    }

    /**
     * Screens receive ordinal() of these values under FROM_KEY, so inserting or reordering
     * constants changes the number the receiving screens see.
     */
    public enum EntryFrom {
        Register, Forget_Password, Login_by_VerifyCode, ThirdParty, OneKey_Reg, Reset_Password, Login_by_NewDevice, Login_by_LongTimeNoLogin, Login, Unregister, Scan_Login
    }

    boolean isLoginPending = false;
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private ArrayList<FriendData> pendingFriends = new ArrayList<FriendData>();
    int maxRetry = 3;

    /**
     * Finishes the session-expired dialog activity opened by showTokenInvalidDialog, if one is
     * open.
     */
    public static void closeTokenInvalidDialog() {
        MyApplication.getInstance().mActivityManager.finishActivity(SessionTokenInvalidDialogActivity.class);
    }


    /**
     * Sets the loading tip, then queries login status synchronously. The reply is copied into an
     * ApiResponse; status "-2" stands for no reply, a reply without "status", or a parse error.
     * The tip needs loadingDialog, so startLoadingTask must have run.
     */
    final ApiResponse queryRegStatus() {
        Message msg = new Message();
        msg.what = MSG_TIP_LOGIN;
        messageHandler.sendMessage(msg);

        ApiResponse rs = new ApiResponse();
        JSONObject result = new BlackListRequest(context).queryLoginStatus();
        try {
            if (result != null && !result.isNull("status")) {
                rs.setStatus(result.getString("status"));
                rs.setData(result);
            } else {
                rs.setStatus("-2");
            }
        } catch (Exception e) {
            Log.error(AppConfig.LOG_TAG, e.getMessage(), e);
            rs.setStatus("-2");
        }
        return rs;
    }


    /**
     * Like queryRegStatus but queries registration status. The mode string picks the loading tip;
     * any other mode leaves what at 0, which messageHandler's default case ignores.
     */
    final ApiResponse requestVerifyMode(String mode) {
        Message msg = Message.obtain();
        if ("key_mode_regist".equals(mode)) {
            msg.what = MSG_TIP_REGISTER;
        } else if ("key_mode_bind".equals(mode)) {
            msg.what = MSG_TIP_BINDING;
        }
        messageHandler.sendMessage(msg);

        ApiResponse rs = new ApiResponse();
        JSONObject result = new BlackListRequest(context).queryRegisterStatus();
        try {
            if (result != null && !result.isNull("status")) {
                rs.setStatus(result.getString("status"));
                rs.setData(result);
            } else {
                rs.setStatus("-2");
            }
        } catch (Exception e) {
            Log.error(AppConfig.LOG_TAG, e.getMessage(), e);
            rs.setStatus("-2");
        }
        return rs;
    }

    /**
     * Sets the next change-password prompt to ten minutes from now, in the same preference
     * setNextPromptDays writes.
     */
    public static void saveVerifyExpireTime() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MINUTE, 10);
        MyApplication.getInstance().mPreferencesMan.setNextChangePwdPromptTime(cal.getTimeInMillis());
    }


    /**
     * Moves the change-password prompt to the start of tomorrow.
     */
    public static void deferPasswordPrompt() {
        setNextPromptDays(1);
    }

    private void sendSms(String no, String content) {
        if (TextUtils.isEmpty(content)) {
            messageHandler.obtainMessage(MSG_NO_SMS_RIGHT).sendToTarget();
            return;
        }
        Message msg = Message.obtain();
        msg.what = MSG_TIP_SMS;
        messageHandler.sendMessage(msg);
        SmsManager smsManager = SmsManager.getDefault();
        if (content.length() > 70) {
            List<String> divideContents = smsManager.divideMessage(content);
            for (String text : divideContents) {
                try {
                    smsManager.sendTextMessage(no, null, text, null, null);
                } catch (SecurityException e) {
                    if (e.getMessage().contains("android.permission.SEND_SMS")) {
                        messageHandler.obtainMessage(MSG_NO_SMS_RIGHT).sendToTarget();
                        return;
                    }
                }
            }
        } else {
            try {
                smsManager.sendTextMessage(no, null, content, null, null);
            } catch (SecurityException e) {
                if (e.getMessage().contains("android.permission.SEND_SMS")) {
                    messageHandler.obtainMessage(MSG_NO_SMS_RIGHT).sendToTarget();
                    return;
                }
            }
        }
    }


    /**
     * Opens the company-space page in the in-app WebView; the other open*Web helpers follow the
     * same url-and-title pattern.
     */
    public static void openCompanySpaceWeb(Context context) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", AppConfig.COMPANY_SPACE_URL);
        intent.putExtra("title", context.getResources().getString(R.string.app_team_company_space));
        context.startActivity(intent);
    }

    public static void openCreateTeamWeb(Context context) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", AppConfig.CREATE_TEAM_URL);
        intent.putExtra("title", context.getResources().getString(R.string.app_team_createteam));
        context.startActivity(intent);
    }


    public static void openCoopCompanySpaceWeb(Context context) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", AppConfig.CREATE_COOP_SPACE_URL);
        intent.putExtra("title", context.getResources().getString(R.string.app_team_create_coop_company_space));
        context.startActivity(intent);
    }

    /**
     * The has*Url checks let callers hide entries whose configured URL is empty or null.
     */
    public static boolean hasCreateTeamUrl() {
        return !TextUtils.isEmpty(AppConfig.CREATE_TEAM_URL);
    }

    public static boolean hasManageCoopUrl() {
        return !TextUtils.isEmpty(AppConfig.MANAGE_COOP_URL);
    }

    public static boolean hasCreateCoopSpaceUrl() {
        return !TextUtils.isEmpty(AppConfig.CREATE_COOP_SPACE_URL);
    }

    public static boolean hasCompanySpaceUrl() {
        return !TextUtils.isEmpty(AppConfig.COMPANY_SPACE_URL);
    }

    public static boolean hasInviteMemberUrl() {
        return !TextUtils.isEmpty(AppConfig.INVITE_MEMBER_URL);
    }

    /**
     * Local file for a downloaded background: files/pic plus the URL's last path segment, so
     * "x/y/bg.jpg" gives pic/bg.jpg. A URL without "/" uses the whole string, since lastIndexOf
     * returns -1 and the substring then starts at 0.
     */
    private File cachedPicFile(String url) {
        String filePath = context.getFilesDir().getAbsolutePath() + File.separator + "pic" + File.separator
                + url.substring(url.lastIndexOf("/") + 1);
        return new File(filePath);
    }

    public static boolean hasJoinTeamUrl() {
        return !TextUtils.isEmpty(AppConfig.JOIN_TEAM_URL);
    }


    /**
     * Follow-up work after an offline login (the "-1" path of doLogin). With EARLY_REFRESH the
     * delayed refresh is scheduled before the worker starts; otherwise the worker schedules it
     * after the team and app-center loads.
     */
    private void runPostLoginTasks() {
        if (AppConfig.EARLY_REFRESH) {
            RefreshHelper.refreshDelayed(false, 5000);
        }
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        TeamManager.refresh();
                        LoginHelper.refreshAppCenter();
                        PersonAppCenterLoader.load();
                        if (!AppConfig.EARLY_REFRESH) {
                            RefreshHelper.refreshDelayed(false, 5000);
                        }
                        // Contact sync needs a mobile number. When the stored contacts version
                        // differs from CONTACT_SYNC_VERSION, syncTime is forced to "0", which
                        // selects a full sync just below.
                        if (!TextUtils.isEmpty(AccountSession.getInstance().getMobile())) {
                            String needFullSync = MyApplication.getInstance().mPreferencesMan.getContactsUpdateVersion();
                            if (!TextUtils.equals(needFullSync, BlackListRequest.CONTACT_SYNC_VERSION)) {
                                AccountSession.getInstance().setSyncTime("0");
                            }
                            if ("0".equals(AccountSession.getInstance().getSyncTime())) {
                                LoginHelper.startFullContactSync();
                            } else {
                                LoginHelper.startContactSync(false, false);
                            }
                        }
                        TabLoader.load(false);
                        checkContactsSync();
                        WebViewLoader webloader = new WebViewLoader(context);
                        webloader.load(false, false, true);
                        refreshLoadingBackground();

                    } catch (Throwable t) {
                        Log.logException(t);
                    }
                }
            }).start();
        } catch (Throwable t) {
            Log.logException(t);
        }
    }

    /**
     * Returns "zh" when DeviceUtil reports a Chinese-language device, otherwise "en".
     */
    public static String getLanguageCode() {
        if (DeviceUtil.isChinese(MyApplication.getInstance())) {
            return "zh";
        }
        return "en";
    }

    /**
     * Clears the member, organization and enterprise-contact tables of the current user and sets
     * both the stored and the session syncTime to "0", so the next contact sync is a full one.
     */
    private static void resetSyncState() {
        new MemberDao(AccountSession.getInstance().getUsername()).clear();
        new OrgnizationDao(AccountSession.getInstance().getUsername()).clear();
        new EnterpriseContactDao(AccountSession.getInstance().getUsername()).clear();
        AccountStore accountStore = new AccountStore();
        accountStore.setSyncTime("0", AccountSession.getInstance().getUsername());
        AccountSession.getInstance().setSyncTime("0");
    }

    /**
     * Lazily creates the store with double-checked locking on the shared lock; getConfigStore does
     * the same for SettingsStore.
     */
    private AccountStore getAccountStore() {
        if (accountStore == null) {
            synchronized (lock) {
                if (accountStore == null) {
                    accountStore = new AccountStore();
                }
            }
        }
        return accountStore;
    }

    private SettingsStore getConfigStore() {
        if (configStore == null) {
            synchronized (lock) {
                if (configStore == null) {
                    configStore = new SettingsStore();
                }
            }
        }
        return configStore;
    }

    /**
     * Name of the private SharedPreferences file that holds verify times, produced by
     * PrefKeyEncoder from a fixed string.
     */
    private String getAccountPrefName() {
        return PrefKeyEncoder.encode("OnconAccount");
    }


    /**
     * Does network I/O and file deletion; in this class it is called from worker threads
     * (BackgroundImageTask and the runPostLoginTasks worker). It does nothing until
     * LOADING_BG_CHECK_INTERVAL milliseconds have passed since the last recorded check, and an
     * early return leaves that time untouched.
     */
    public void refreshLoadingBackground() {
        long lastCheckTime = MyApplication.getInstance().mPreferencesMan.getBgLastTime();
        if (System.currentTimeMillis() - lastCheckTime < AppConfig.LOADING_BG_CHECK_INTERVAL) {
            return;
        }
        final String currentFileName = MyApplication.getInstance().mPreferencesMan.getBgFileName();
        final File[] files = getPicFolder().listFiles();

        // keep only the image currently in use
        if (!StringUtil.isNull(currentFileName) && files != null && files.length >= 2) {
            // Runs only when the current name is known and at least two files exist, so a lone
            // file is never removed even if it is not current; names are compared ignoring case.
            for (File f : files) {
                if (!currentFileName.equalsIgnoreCase(f.getName())) {
                    f.delete();
                }
            }
        }

        // Two server APIs: the newer returns a list whose first entry also carries a jump URL and
        // a take time, the older returns a bare URL. The text "null" is treated like a missing URL
        // in both.
        if (AppConfig.NEW_LOADING_BG_API) {
            BlackListRequest blackListRequest = new BlackListRequest(context);
            ArrayList<LoadingBGInfo> arrayList = blackListRequest.getLoadingBackgrounds(StringUtil.nullToEmpty(AccountSession.getInstance().getMobile()));
            if (arrayList != null && arrayList.size() > 0) {
                LoadingBGInfo info = arrayList.get(0);
                if (info != null && !StringUtil.isNull(info.url) && !"null".equals(info.url)) {
                    Log.d("beijingtu1", info.url);
                    final File target = cachedPicFile(info.url);
                    // When the target file is already on disk and is the current background, only
                    // the check time is stamped. Otherwise the file is downloaded, and the time is
                    // stamped only on success, so a failed download is tried again on the next
                    // call.
                    if (target.exists() && target.getName().equals(currentFileName)) {
                        MyApplication.getInstance().mPreferencesMan.setBgLastTime(System.currentTimeMillis());
                    } else {
                        DownloadTask task = new DownloadTask();
                        task.url = info.url;
                        task.path = target.getAbsolutePath();
                        task.listener = new DownloadTask.Listener() {
                            @Override
                            public void onProgress(long current, long total) {

                            }

                            // Jump URL and take time are saved only after the image is on disk, so
                            // they never describe a background that failed to download.
                            @Override
                            public void onSuccess() {
                                if (!StringUtil.isNull(info.jumpUrl) && !"null".equals(info.jumpUrl)) {
                                    MyApplication.getInstance().mPreferencesMan.setJumpUrl(info.jumpUrl);
                                }
                                if (!StringUtil.isNull(info.takeTime) && !"null".equals(info.takeTime)) {
                                    MyApplication.getInstance().mPreferencesMan.setTakeTime(info.takeTime);
                                }
                                MyApplication.getInstance().mPreferencesMan.setBgFileName(target.getName());
                                MyApplication.getInstance().mPreferencesMan.setBgLastTime(System.currentTimeMillis());
                            }

                            @Override
                            public void onError() {

                                if (target.exists()) {
                                    target.delete();
                                }
                            }
                        };
                        task.download();
                    }
                }
            }
        } else {
            final BlackListRequest request = new BlackListRequest(context);
            String url = request.getLoadingBackgroundUrl(StringUtil.nullToEmpty(AccountSession.getInstance().getMobile()));
            if (!StringUtil.isNull(url) && !"null".equals(url)) {
                Log.d("beijingtu", url);
                final File target = cachedPicFile(url);
                if (target.exists() && target.getName().equals(currentFileName)) {
                    MyApplication.getInstance().mPreferencesMan.setBgLastTime(System.currentTimeMillis());
                    return;
                } else {
                    DownloadTask task = new DownloadTask();
                    task.url = url;
                    task.path = target.getAbsolutePath();
                    task.listener = new DownloadTask.Listener() {

                        @Override
                        public void onProgress(long current, long total) {

                        }

                        @Override
                        public void onSuccess() {
                            MyApplication.getInstance().mPreferencesMan.setBgFileName(target.getName());
                            MyApplication.getInstance().mPreferencesMan.setBgLastTime(System.currentTimeMillis());
                        }

                        @Override
                        public void onError() {

                            if (target.exists()) {
                                target.delete();
                            }
                        }
                    };
                    task.download();
                }
            }
        }

    }

    /**
     * Registers user id, mobile and device info with Analytics when a session is given, then
     * always logs the login event.
     */
    private void reportAnalytics(AccountSession accountSession) {
        if (accountSession != null) {
            Analytics.setUser(accountSession.getUsername(), accountSession.getMobile(), DeviceUtil.getDeviceInfo(MyApplication.getInstance()));
        }

        Analytics.onEvent(context, AnalyticsEvents.LOGIN, "", null);
    }

    /**
     * Lets refreshLoadingBackground run on its own thread; onLoginSuccess starts it.
     */
    class BackgroundImageTask implements Runnable {
        @Override
        public void run() {
            refreshLoadingBackground();
        }
    }

    /**
     * Runs downloadHeadPic for the given session on a worker thread; saveAccountFromJson starts it
     * when the server reports an uploaded image.
     */
    class PhotoUploadTask implements Runnable {

        private AccountSession account;
        private String mode;

        public PhotoUploadTask(AccountSession account, String mode) {
            this.account = account;
            this.mode = mode;
        }

        @Override
        public void run() {
            downloadHeadPic(account, mode);
        }
    }

    /**
     * Mode "2" gives .bmp, "3" gives .jpg, and anything else, including "1", gives .png;
     * files/head is created when missing. Example: ("u1", "3") gives head/u1.jpg.
     */
    public static File headImageFile(String account, String mode) {
        String postfix = ".png";

        if ("1".equals(mode)) {
            postfix = ".png";
        } else if ("2".equals(mode)) { //bmp
            postfix = ".bmp";

        } else if ("3".equals(mode)) { //jpg
            postfix = ".jpg";
        }
        String dirPath = MyApplication.getInstance().getFilesDir().getAbsolutePath() + File.separator
                + "head" + File.separator;
        File fileDir = new File(dirPath);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        String photoPath = MyApplication.getInstance().getFilesDir().getAbsolutePath() + File.separator
                + "head" + File.separator + account + postfix;
        return new File(photoPath);
    }


    /**
     * Opens the join-team page in the WebView.
     */
    public static void openJoinTeamWeb(Context context) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", AppConfig.JOIN_TEAM_URL);
        intent.putExtra("title", context.getResources().getString(R.string.app_team_jointeam));
        context.startActivity(intent);
    }

    /**
     * Reads the last successful verification time for a mobile. The key is the mobile plus a fixed
     * suffix, encoded by PrefKeyEncoder, and the stored value is passed through CipherUtil.decrypt
     * before being returned; saveVerifyTime writes the same key.
     */
    private String getLastVerifyCheckTime(String mobile) {
        String lastTime = "";
        String key = mobile + "_CheckVerifyCodeTime";
        SharedPreferences ref = context.getSharedPreferences(getAccountPrefName(), Activity.MODE_PRIVATE);
        String encrptVal = ref.getString(encodePrefKey(key), "");
        lastTime = CipherUtil.decrypt(encrptVal);
        return lastTime;
    }

    private String encodePrefKey(String key) {
        return PrefKeyEncoder.encode(key);
    }


    /**
     * Decides which names skip the device checks in doLogin: names containing "v" or "V", names
     * starting with "gz_", and exact matches in the login_check_ignore_number resource array.
     * Empty input is never ignored.
     */
    private boolean isIgnoredLoginNumber(String mobile) {
        boolean isIgnore = false;
        if (TextUtils.isEmpty(mobile)) {
            return isIgnore;
        }
        if (mobile.contains("v") || mobile.contains("V")) {
            return true;
        }
        if (mobile.startsWith("gz_")) {
            return true;
        }

        //check from resource value which is ignored.
        String[] phones = context.getResources().getStringArray(R.array.login_check_ignore_number);
        if (phones != null && phones.length > 0) {
            for (String phone : phones) {
                if (phone.equals(mobile)) {
                    return true;
                }
            }
        }
        return isIgnore;
    }

    public static void openInviteCodeWeb(Context context) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", AppConfig.INVITE_CODE_URL);
        intent.putExtra("title", context.getResources().getString(R.string.app_team_invite_code));
        context.startActivity(intent);
    }

    /**
     * The configured invite URL carries a ${enter_code} placeholder that is replaced by the team
     * code, so "...?c=${enter_code}" with "E1" becomes "...?c=E1".
     */
    public static void openInviteMemberWeb(Context context, String enterCode) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", AppConfig.INVITE_MEMBER_URL.replace("${enter_code}", enterCode));
        intent.putExtra("title", context.getResources().getString(R.string.app_team_invitemember));
        context.startActivity(intent);
    }

    public static void openUpdatePassword(Context context) {
        context.startActivity(new Intent(context, UpdPasswordActivity.class));
    }

    /**
     * Uses the workbench "authentication_personal" URL. From an Activity the page starts for
     * result with request code 2002, so that Activity's onActivityResult can react; from any other
     * context it just starts.
     */
    public static void openFaceFeatureWeb(Context context) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", WorkbenchConfig.getInstance(MyApplication.getInstance()).getValue("authentication_personal"));
        intent.putExtra("title", context.getResources().getString(R.string.facefeature));
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 2002);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Stores the current time, encrypted by CipherUtil, under the key getLastVerifyCheckTime
     * reads. commit() writes synchronously before returning; the callers in this class run on
     * worker threads.
     */
    public void saveVerifyTime(String mobile) {
        String key = mobile + "_CheckVerifyCodeTime";
        String encrptVal = CipherUtil.encrypt(DateUtil.now());
        SharedPreferences ref = context.getSharedPreferences(getAccountPrefName(), Activity.MODE_PRIVATE);
        SharedPreferences.Editor e = ref.edit();
        e.putString(encodePrefKey(key), encrptVal);
        e.commit();
    }

    /**
     * Opens the QR login confirmation screen with the ticket under "qrcodeID", the same extra
     * verifyQrcodeLogin reads from its host activity.
     */
    public static void openQrcodeConfirm(final Context context, String ticket) {
        Intent it = new Intent(context, QrcodeLoginConfirmActivity.class);
        it.putExtra("qrcodeID", ticket);
        context.startActivity(it);
    }

    /**
     * Checks the code on a worker thread in default mode. On success it reuses the "qrcodeID"
     * extra of the host Activity (empty when the context is not an Activity) and opens the
     * confirmation screen. The loading dialog is hidden in finally whatever the outcome.
     */
    public void verifyQrcodeLogin(final String mobile, final String verifyCode) {
        showLoading(R.string.wait, true);
        new Thread() {
            @Override
            public void run() {
                try {
                    AccountApi api = new AccountApi(context);
                    ApiResponse rs = api.checkVerifyCode(mobile, verifyCode, DEFAULT_MODE);
                    if (rs.isSuccess()) {
                        String ticket = "";
                        if (context instanceof Activity) {
                            Activity activity = (Activity) context;
                            ticket = activity.getIntent().getStringExtra("qrcodeID");
                        }
                        AccountController.openQrcodeConfirm(context, ticket);
                    } else {
                        showMessage(TextUtils.isEmpty(rs.getMessage()) ? context.getString(R.string.check_verify_code_fail) : rs.getMessage());
                    }
                } catch (Throwable t) {
                    Log.logException(t);
                } finally {
                    hideLoading();
                }
            }
        }.start();
    }

    /**
     * The target class name comes from a string resource, so each build can pick its own screen.
     * If the class cannot be loaded nothing starts and only a stack trace is printed.
     * startRegister3Activity and startFindPwdNewPwdActivity work the same way.
     */
    public static void startRegister2Activity(Context ctx, Bundle bundle) {
        try {
            Intent intent = new Intent(ctx, Class.forName(ctx.getString(R.string.register2_class)));
            intent.putExtras(bundle);
            ctx.startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same reflection lookup for the login screen; here a null bundle is allowed and simply not
     * attached.
     */
    public static void startLoginActivity(Context ctx, Bundle bundle) {
        try {
            Intent intent = new Intent(ctx, Class.forName(ctx.getString(R.string.login_class)));
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            ctx.startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void openManageCoopCompanyWeb(Context context) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", AppConfig.MANAGE_COOP_URL);
        intent.putExtra("title", context.getResources().getString(R.string.app_team_manage_coop_company));
        context.startActivity(intent);
    }

    /**
     * Registration path: checks the code with REG_MODE_VERIFY, records the verify time for the
     * formatted mobile, then opens the third registration screen with the ticket and user-status
     * values from the reply and Register as the entry point.
     */
    public void registerByVerifyCode(final String mobile, final String verifyCode) {
        showLoading(R.string.wait, true);
        new Thread() {
            @Override
            public void run() {
                try {
                    AccountApi api = new AccountApi(context);
                    ApiResponse rs = api.checkVerifyCode(mobile, verifyCode, REG_MODE_VERIFY);
                    if (rs.isSuccess()) {
                        String needChangemobile = StringUtil.formatMobile(mobile);
                        saveVerifyTime(needChangemobile);
                        Bundle bundle = new Bundle();
                        bundle.putString("needChangemobile", needChangemobile);
                        bundle.putString(VERIFY_CODE_KEY, verifyCode);
                        bundle.putString(TICKET_KEY, (String) rs.getResult());
                        bundle.putString(USER_REG_STATUS_KEY, (String) rs.getExtraResult());
                        bundle.putInt(FROM_KEY, EntryFrom.Register.ordinal());
                        startRegister3Activity(context, bundle);
                    } else {
                        showMessage(TextUtils.isEmpty(rs.getMessage()) ? context.getString(R.string.check_verify_code_fail) : rs.getMessage());
                    }
                } catch (Throwable t) {
                    Log.logException(t);
                } finally {
                    hideLoading();
                }
            }
        }.start();
    }

    public static void startRegister3Activity(Context ctx, Bundle bundle) {
        try {
            Intent intent = new Intent(ctx, Class.forName(ctx.getString(R.string.register3_class)));
            intent.putExtras(bundle);
            ctx.startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the local mobiles to the server and passes the registered ones ("userlist") to
     * updateFriends. Returns true when the reply parsed, even with an empty list, and false on any
     * exception, including a null reply.
     */
    private boolean syncFriendsFromServer(ArrayList<String> mobiles, ArrayList<FriendData> friendDatas) {
        JSONObject serverList_JSON;
        ArrayList<String> listFilter = new ArrayList<String>();
        try {
            serverList_JSON = new BlackListRequest(context).checkRegisteredUsers(mobiles);
            JSONArray list = serverList_JSON.getJSONArray("userlist");
            if (list.length() > 0) {
                for (int i = 0; i < list.length(); i++) {
                    listFilter.add((String) list.get(i));
                }
                updateFriends(listFilter, friendDatas);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * prepareLaunch runs on the caller's thread. The loaders, the optional personal-contact sync,
     * the service start and the contact sync run on a new thread, which then starts the main
     * screen and calls the callback on that same worker thread.
     */
    public static void startMainActivity(final Context context, final Bundle bundle, final LaunchCallback callback) {
        LoginHelper.prepareLaunch();
        new Thread(new Runnable() {

            @Override
            public void run() {
                LoginHelper.loadConfigs();
                LoginHelper.loadFriends();
                LoginHelper.loadGroups();
                LoginHelper.loadMenus();
                LoginHelper.loadWorkbench();
                LoginHelper.loadNotices();
                try {
                    if (MyApplication.getInstance().mPreferencesMan.getFlag(AccountSession.getInstance().getUsername() + "_sync_personalcontact")) {
                        LoginHelper.syncPersonalContacts();
                    }
                    Intent startService = new Intent(MyApplication.getInstance(), NewRecommendAttentionService.class);
                    context.startService(startService);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // syncTime "0" means no completed sync, so a full sync starts; any other value
                    // only checks for changes. Both branches require a mobile in the session.
                    if (!StringUtil.isNull(AccountSession.getInstance().getMobile()) && "0".equals(AccountSession.getInstance().getSyncTime())) {
                        LoginHelper.startFullContactSync();
                    } else if (!StringUtil.isNull(AccountSession.getInstance().getMobile())) {
                        LoginHelper.checkContactSync(false, false);
                    }
                } catch (Exception e) {
                }
                Intent loadingIntent = LoginHelper.getMainIntent(context);
                if (bundle != null) {
                    loadingIntent.putExtras(bundle);
                }
                context.startActivity(loadingIntent);
                if (callback != null) {
                    callback.onFinished();
                }
            }
        }).start();
    }

    /**
     * Called on startMainActivity's worker thread once the main screen has been started.
     */
    public interface LaunchCallback {
        public void onFinished();
    }

    public static void startFindPwdNewPwdActivity(Context ctx, Bundle bundle) {
        try {
            Intent intent = new Intent(ctx, Class.forName(ctx.getString(R.string.find_pwd_new_pwd_class_name)));
            intent.putExtras(bundle);
            ctx.startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * This path ends in password setting: after the code checks out in default mode, it records
     * the verify time and opens the new-password screen with the formatted mobile, the code and
     * the ticket.
     */
    public void loginByVerifyCode(final String mobile, final String verifyCode) {
        showLoading(R.string.wait, true);
        new Thread() {
            @Override
            public void run() {
                try {
                    AccountApi api = new AccountApi(context);
                    ApiResponse rs = api.checkVerifyCode(mobile, verifyCode, DEFAULT_MODE);
                    if (rs.isSuccess()) {
                        String needChangemobile = StringUtil.formatMobile(mobile);
                        saveVerifyTime(needChangemobile);
                        Bundle bundle = new Bundle();
                        bundle.putString("needChangemobile", needChangemobile);
                        bundle.putString(VERIFY_CODE_KEY, verifyCode);
                        bundle.putString(TICKET_KEY, (String) rs.getResult());
                        startFindPwdNewPwdActivity(context, bundle);
                    } else {
                        showMessage(TextUtils.isEmpty(rs.getMessage()) ? context.getString(R.string.check_verify_code_fail) : rs.getMessage());
                    }
                } catch (Throwable t) {
                    Log.logException(t);
                } finally {
                    hideLoading();
                }
            }
        }.start();
    }

    /**
     * Dialogs in this class are built once under the shared lock and reused. While one is not
     * showing, each call replaces its message and positive button, so the click handler captures
     * the latest arguments. Here the button label depends on resetMode: 1 gives the
     * modify-password text, any other value the reset text.
     */
    public void showResetPwdDialog(final String countryCode, final String mobile, String smsContent, final int resetMode) {
        if (resetPwdDialog == null) {
            synchronized (lock) {
                if (resetPwdDialog == null) {
                    resetPwdDialog = new AlertDialog.Builder(context).setNegativeButton(
                            R.string.cancel, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create();
                }
            }
        }
        if (!resetPwdDialog.isShowing()) {
            resetPwdDialog.setMessage(smsContent);
            resetPwdDialog.setButton(DialogInterface.BUTTON_POSITIVE, context
                    .getString(resetMode == 1 ? R.string.my_modifypwd : R.string.reset_pwd), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Requests a verification code and, on status "0", opens the second
                    // registration screen with the country code, mobile and entry point. The
                    // number sent is the bare mobile for country code "0086" and
                    // countryCode+mobile otherwise, so "0044" and "7700" give "00447700". The
                    // dialogs below repeat this pattern with other entry points.
                    LoginRequest request = new LoginRequest(context, new BaseRequest.LoadCallback() {

                        @Override
                        public void finish(ApiResponse rep) {
                            if ("0".equals(rep.getStatus())) {
                                Bundle bundle = new Bundle();
                                bundle.putString("coutryCode", countryCode);
                                bundle.putString("mobile", mobile);
                                bundle.putInt(FROM_KEY, EntryFrom.Reset_Password.ordinal());
                                startRegister2Activity(context, bundle);
                            } else {
                                showMessage(rep.getMessage());
                            }

                        }
                    });
                    request.sendVerifyCode(countryCode.equals("0086") ? mobile : countryCode + mobile);
                }
            });

            resetPwdDialog.show();
        }
    }

    /**
     * Same verification flow for accounts idle too long, with entry point
     * Login_by_LongTimeNoLogin. With needCancel false the dialog gets no cancel button and cannot
     * be dismissed with back.
     */
    public void showLongTimeNoLoginDialog(final String countryCode, final String mobile, boolean needCancel) {
        if (longTimeNoLoginDialog == null) {
            synchronized (lock) {
                if (longTimeNoLoginDialog == null) {
                    longTimeNoLoginDialog = new AlertDialog.Builder(context).create();
                }
            }
        }
        if (!longTimeNoLoginDialog.isShowing()) {
            longTimeNoLoginDialog.setMessage(context.getString(R.string.long_time_no_login, context
                    .getString(R.string.app_name), mobile));
            longTimeNoLoginDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.start_verify),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            LoginRequest request = new LoginRequest(context, new BaseRequest.LoadCallback() {

                                @Override
                                public void finish(ApiResponse rep) {
                                    if ("0".equals(rep.getStatus())) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("coutryCode", countryCode);
                                        bundle.putString("mobile", mobile);
                                        bundle.putInt(FROM_KEY, EntryFrom.Login_by_LongTimeNoLogin.ordinal());
                                        startRegister2Activity(context, bundle);
                                    } else {
                                        showMessage(rep.getMessage());
                                    }

                                }
                            });
                            request.sendVerifyCode(countryCode.equals("0086") ? mobile : countryCode + mobile);
                        }
                    });

            if (needCancel) {
                longTimeNoLoginDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
            } else {
                longTimeNoLoginDialog.setCancelable(false);
            }
            longTimeNoLoginDialog.show();
        }
    }

    /**
     * Same flow for a login from an unrecognised device, with entry point Login_by_NewDevice.
     */
    public void showNewDeviceDialog(final String countryCode, final String mobile) {
        if (newDeviceDialog == null) {
            synchronized (lock) {
                if (newDeviceDialog == null) {
                    newDeviceDialog = new AlertDialog.Builder(context).setNegativeButton(
                            R.string.cancel, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create();
                }
            }
        }
        if (!newDeviceDialog.isShowing()) {
            newDeviceDialog.setMessage(context.getString(R.string.login_on_new_device, context
                    .getString(R.string.app_name), mobile));
            newDeviceDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.start_verify),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            LoginRequest request = new LoginRequest(context, new BaseRequest.LoadCallback() {

                                @Override
                                public void finish(ApiResponse rep) {
                                    if ("0".equals(rep.getStatus())) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("coutryCode", countryCode);
                                        bundle.putString("mobile", mobile);
                                        bundle.putInt(FROM_KEY, EntryFrom.Login_by_NewDevice.ordinal());
                                        startRegister2Activity(context, bundle);
                                    } else {
                                        showMessage(rep.getMessage());
                                    }
                                }
                            });
                            request.sendVerifyCode(countryCode.equals("0086") ? mobile : countryCode + mobile);
                        }
                    });
            newDeviceDialog.show();
        }
    }

    /**
     * First unregister step: the confirm button sends a verification code and continues in the
     * registration screens with the Unregister entry point.
     */
    public void showUnregisterDialog(final String countryCode, final String mobile) {
        if (unregisterDialog == null) {
            synchronized (lock) {
                if (unregisterDialog == null) {
                    unregisterDialog = new AlertDialog.Builder(context).setNegativeButton(
                            R.string.unregister_message_cancel_1, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create();
                }
            }
        }
        if (!unregisterDialog.isShowing()) {
            unregisterDialog.setMessage(context.getString(R.string.unregister_message_step_1,
                    context.getString(R.string.app_name), context.getString(R.string.app_name)));
            unregisterDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.unregister_message_confirm_1),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            LoginRequest request = new LoginRequest(context, new BaseRequest.LoadCallback() {

                                @Override
                                public void finish(ApiResponse rep) {
                                    if ("0".equals(rep.getStatus())) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("coutryCode", countryCode);
                                        bundle.putString("mobile", mobile);
                                        bundle.putInt(FROM_KEY, EntryFrom.Unregister.ordinal());
                                        startRegister2Activity(context, bundle);
                                    } else {
                                        showMessage(rep.getMessage());
                                    }
                                }
                            });
                            request.sendVerifyCode(countryCode.equals("0086") ? mobile : countryCode + mobile);
                        }
                    });
            unregisterDialog.show();
        }
    }

    /**
     * The positive action is handed to SendCodeClickListener with the entry point and needCancel,
     * instead of an inline request.
     */
    public void showSmsVerifyDialog(String countryCode, String mobile, EntryFrom from, boolean needCancel) {
        if (smsVerifyDialog == null) {
            synchronized (lock) {
                if (smsVerifyDialog == null) {
                    smsVerifyDialog = new AlertDialog.Builder(context).setNegativeButton(
                            R.string.cancel, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create();
                }
            }
        }
        if (!smsVerifyDialog.isShowing()) {
            smsVerifyDialog.setMessage(context.getString(R.string.login_sms_verify_msg));
            smsVerifyDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.start_verify),
                    new SendCodeClickListener(this, countryCode, mobile, from, needCancel));
            smsVerifyDialog.show();
        }
    }

    /**
     * Built once with fixed text. Changing the password or cancelling moves the next prompt to
     * tomorrow's midnight; the second button defers it by seven days.
     */
    public void showPwdExpiredDialog() {
        if (pwdExpiredDialog == null) {
            synchronized (lock) {
                if (pwdExpiredDialog == null) {
                    pwdExpiredDialog = new AlertDialog.Builder(context).setMessage(R.string.pwd_expired_please_change)
                            .setPositiveButton(R.string.my_modifypwd, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    openUpdatePassword(context);
                                    setNextPromptDays(1);
                                }
                            }).setNegativeButton(R.string.prompt_in_a_week, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    setNextPromptDays(7);
                                }
                            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    dialog.dismiss();
                                    setNextPromptDays(1);
                                }
                            }).create();
                }
            }
        }
        if (!pwdExpiredDialog.isShowing()) {
            pwdExpiredDialog.show();
        }
    }

    /**
     * Plain message box whose only button closes it; while hidden, each call replaces the message.
     */
    public void showConfirmMessage(String message) {
        if (confirmDialog == null) {
            synchronized (lock) {
                if (confirmDialog == null) {
                    confirmDialog = new AlertDialog.Builder(context)
                            .setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create();
                }
            }
        }
        if (!confirmDialog.isShowing()) {
            confirmDialog.setMessage(message);
            confirmDialog.show();
        }
    }

    /**
     * Refreshes the app center when url is the manage-team page, ignoring query strings on both
     * sides, so "a/manage?x=1" matches "a/manage". Exceptions such as a null URL are logged, not
     * thrown.
     */
    public static void refreshIfManageTeamUrl(String url) {
        if (AppConfig.REFRESH_ON_MANAGE_TEAM) {
            try {
                String manageUrl = AppConfig.MANAGE_TEAM_URL;
                // compare without query strings
                if ((manageUrl.indexOf("?") > -1 ? manageUrl.substring(0, manageUrl.indexOf("?")) : manageUrl)
                        .equals(url.indexOf("?") > -1 ? url.substring(0, url.indexOf("?")) : url)) {
                    LoginHelper.refreshAppCenter();
                }
            } catch (Throwable t) {
                Log.logException(t);
            }
        }
    }

    /**
     * Reloads teams after the invite-code page or, in one specific application package, after any
     * of the four no-enterprise pages.
     */
    public static void refreshTeamsIfTeamUrl(String url) {
        if (AppConfig.INVITE_CODE_URL.equals(url)) {
            TeamManager.reload();
        } else if ("com.example.partnerapp".equals(MyApplication.getInstance().getPackageName())
                && (AppConfig.NO_ENTER_ADMIN_URL.equals(url) || AppConfig.NO_ENTER_EMPLOYEE_URL.equals(url)
                || AppConfig.NO_ENTER_BTN3_URL.equals(url) || AppConfig.NO_ENTER_BTN4_URL.equals(url))) {
            TeamManager.reload();
        }
    }

    /**
     * Verification-code login on a worker thread. queryAccountMode decides the path: MODE_ONE logs
     * in directly with the stored account token; any other mode registers with the code in
     * MODE_ZERO, and the password from that reply drives a normal doLogin.
     */
    public void loginByEnterCodeAndMobile(final String countryCode, final String mobile, final String pwd) {
        showLoading(R.string.wait, true);
        new Thread() {
            @Override
            public void run() {
                try {
                    String phoneNumber = StringUtil.formatMobile(mobile);
                    AccountApi api = new AccountApi(context);
                    ApiResponse accountModeRs = api.queryAccountMode(phoneNumber);
                    ApiResponse rs;
                    if (accountModeRs.isSuccess()) {
                        Object mode = accountModeRs.getResult();
                        if (MODE_ONE.equals(mode)) {  //一户一码
                            rs = api.loginByVerifyCode(phoneNumber, pwd, getAccountStore().getAccountToken(phoneNumber));
                            if (rs.isSuccess()) {
                                saveVerifyTime(phoneNumber);
                                AccountSession accountSession = AccountSession.getInstance();
                                accountSession.reset();
                                accountSession.setLoginType("0");
                                accountSession.setUsername(phoneNumber);
                                // The country code is stored in "00" form, so "+44" becomes
                                // "0044", the form doLogin and the dialogs compare against.
                                accountSession.setCountryCode(countryCode.replace("+", "00"));
                                JSONObject result = (JSONObject) rs.getData();
                                // The server may return loginPwd2 DES-encrypted with CIPHER_KEY;
                                // when the field is absent the session password is set empty.
                                String password = result.has("loginPwd2") ? result.getString("loginPwd2") : "";
                                if (!TextUtils.isEmpty(password)) {
                                    String decodePwd = DesUtil.decrypt(password, AppConfig.CIPHER_KEY);
                                    accountSession.setPassword(decodePwd);
                                } else {
                                    accountSession.setPassword(password);
                                }
                                // onLoginSuccess runs before the listener so the session already
                                // holds the server's username, tokens and mobile when the listener
                                // reads it.
                                onLoginSuccess(rs, accountSession);
                                LoginStatus.getInstance();
                                getLoginListener().onLogined(rs.getStatus(), rs.getMessage(), accountSession);
                            } else {
                                showMessage(TextUtils.isEmpty(rs.getMessage()) ? context.getString(R.string.check_verify_code_fail) : rs.getMessage());
                            }
                        } else {
                            rs = api.registerByVerifyCode(phoneNumber, pwd, MODE_ZERO, "", ""); //一人一码
                            if (rs.isSuccess()) {
                                saveVerifyTime(phoneNumber);
                                // Marks the registration screen so it knows this login came from a
                                // verification code.
                                if (context instanceof BaseRegisterActivity2) {
                                    ((BaseRegisterActivity2) context).verifyCodeLogin = true;
                                }
                                AccountSession accountSession = AccountSession.getInstance();
                                accountSession.reset();
                                accountSession.setLoginType("0");
                                accountSession.setUsername(phoneNumber);
                                JSONObject result = (JSONObject) rs.getData();
                                String password = result.getString("password");
                                accountSession.setPassword(password);
                                // noCountryCode is true and checkDevice false here, so the
                                // username goes out without a country prefix and the new-device
                                // and long-idle checks are skipped right after verification.
                                doLogin(accountSession, false, 30000, "", true, false, LoginType.VerifyCode);
                            } else {
                                showMessage(TextUtils.isEmpty(rs.getMessage()) ? context.getString(R.string.login) + context.getString(R.string.fail) : rs.getMessage());
                            }
                        }
                    } else {
                        showMessage(TextUtils.isEmpty(accountModeRs.getMessage()) ? context.getString(R.string.check_verify_code_fail) : accountModeRs
                                .getMessage());
                    }
                } catch (Throwable t) {
                    Log.logException(t);
                } finally {
                    hideLoading();
                }
            }
        }.start();
    }

    /**
     * Order matters: saveLoginResult first fills the session from the reply and persists it, and
     * the refreshes, loaders and app-center loads after it read that session. The background image
     * download runs on its own thread; the rest runs on the caller's thread.
     */
    public void onLoginSuccess(ApiResponse rs, AccountSession accountSession) {
        if (AppConfig.RESET_ACCOUNT_FLAG) {
            MyApplication.getInstance().mPreferencesMan.setFlag(accountSession.getUsername() + "_sync_personalcontact", true);
        }
        saveLoginResult(rs, accountSession);
        LoginHelper.initMessages();
        reportAnalytics(accountSession);
        AppConfig.loggedIn = true;
        TeamManager.refresh();
        RefreshHelper.refresh();
        // get BG image
        Thread bgThread = new Thread(new BackgroundImageTask());
        bgThread.start();
        // check Sync contacts
        checkContactsSync();
        TabLoader.load(true);
        ModuleRefresher.refresh(true);
        MyApplication.getInstance().mPreferencesMan.setLastLoginTime(System.currentTimeMillis());
        LoadScheduler.load(true);
        LoginHelper.refreshAppCenter();
        PersonAppCenterLoader.load();
    }

    /**
     * The login reply's data must be a JSONObject.
     */
    private void saveLoginResult(ApiResponse rs, AccountSession accountSession) {
        saveAccountFromJson((JSONObject) rs.getData(), accountSession);
    }

    public void addAccount(AccountSession accountSession) {
        getAccountStore().insertAccount(accountSession);
    }

    public void updateAccountInfo(String username, String mobile, String password, String countryCode, String loginType, String uuid) {
        getAccountStore().saveAccount(username, mobile, password, countryCode, loginType, uuid);
    }

    /**
     * Matches the session against stored sync accounts by username, ignoring case. A new name is
     * inserted without its password; an existing one is updated, password included.
     */
    public void saveAccountInfo(AccountSession accountSession) {
        boolean match = false;
        List<AccountItem> accountList = getAccountStore().getSyncAccounts();
        if (accountList != null && accountList.size() > 0) {
            for (AccountItem item : accountList) {
                if (accountSession.getUsername().equalsIgnoreCase(item.getUsername())) {
                    match = true;
                    break;
                }
            }
        }
        if (!match) {
            getAccountStore().insertAccount(accountSession.getUsername(), accountSession.getCountryCode(),
                    accountSession.getLoginTime(), accountSession.getLoginType(), accountSession.getUuid());
        } else {
            getAccountStore().updateAccount(accountSession.getLoginTime(), accountSession.getPassword(),
                    accountSession.getCountryCode(), accountSession.getUsername(), accountSession.getLoginType(),
                    accountSession.getUuid());
        }
    }

    /**
     * Overload with noCountryCode false, so a numeric username gets its country-code prefix.
     */
    public void doLogin(AccountSession accountSession, boolean showLoading, int timeout, String extra,
                        boolean checkDevice, LoginType loginType) {
        doLogin(accountSession, showLoading, timeout, extra, false, checkDevice, loginType);
    }

    /**
     * Starts a login request whose callback chooses between extra verification, success, offline
     * login and failure. The callback does nothing when no LoginListener is set, so
     * setLoginListener must be called first. Inside the lambda `this` is the controller itself,
     * which the verify tasks receive.
     */
    public void doLogin(AccountSession accountSession, boolean showLoading, int timeout, String extra,
                        boolean noCountryCode, boolean checkDevice, LoginType loginType) {
        LoginRequest request = new LoginRequest(context, showLoading, rep -> {
            try {
                if (getLoginListener() != null) {
                    if (rep.isSuccess()) {
                        // For one specific application package, the login screen, found by its
                        // resource class name, is finished as soon as the server accepts the
                        // login.
                        if ("com.example.fleetapp".equals(MyApplication.getInstance().getPackageName())) {
                            MyApplication.getInstance().mActivityManager
                                    .finishActivity(MyApplication.getInstance().getString(R.string.login_class));
                        }
                        List<String> checkTypes = getLoginCheckTypes(loginType);
                        String loginRecord = getStoredPassword(accountSession.getUsername());
                        boolean isActivity = context instanceof Activity;
                        String lastVerifyTime = getLastVerifyCheckTime(accountSession.getUsername());
                        boolean ignored = isIgnoredLoginNumber(accountSession.getUsername());
                        // Server-driven checks come before the local device checks. Each local
                        // check fires only when both the stored login record and the last verify
                        // time call for it, for example both empty for a new device, so a recent
                        // verification alone is enough to skip them.
                        if (AppConfig.LOGIN_CHECK && isActivity && checkTypes.size() > 0) {
                            // the code goes to the account's mobile, which the reply gives
                            accountSession.setMobile(((JSONObject) rep.getData()).optString("mobile"));
                            ((Activity) context).runOnUiThread(new LoginVerifyCodeTask(this, accountSession));
                        } else if (!AppConfig.LOGIN_CHECK && isActivity && checkDevice && !ignored
                                && needsFirstVerify(loginRecord) && needsFirstVerify(lastVerifyTime)) {
                            ((Activity) context).runOnUiThread(new NewDeviceVerifyTask(this, accountSession));
                        } else if (!AppConfig.LOGIN_CHECK && isActivity && checkDevice && !ignored
                                && needsReverify(loginRecord) && needsReverify(lastVerifyTime)) {
                            ((Activity) context).runOnUiThread(new LongTimeNoLoginTask(this, accountSession));
                        } else {
                            // No check applies: the normal success path, with the session filled
                            // before the listener hears of it.
                            onLoginSuccess(rep, accountSession);
                            LoginStatus.getInstance();
                            getLoginListener().onLogined(rep.getStatus(), rep.getMessage(), accountSession);
                        }
                    } else if ("-1".equals(rep.getStatus())) {
                        if (AppConfig.RESTORE_SETTINGS_OFFLINE) {
                            LoginHelper.restoreSettings((HashMap) getConfigStore().getSettings());
                        }
                        // A wrong password must not fall through to the offline login, so the
                        // listener is not called at all here.
                        if (LoginStatus.getInstance().isPwdError()) {
                            return;
                        }
                        MyApplication.getInstance().mPreferencesMan.setLogined(Boolean.valueOf(true));
                        LoginStateHelper.setOnline(false);
                        accountSession.setLoginTime(DateUtil.now());
                        // offline, the login goes on as the stored account of the name it was given
                        String stored = getAccountStore().findUsername(accountSession.getUsername(), accountSession.getPassword());
                        if (stored != null) {
                            accountSession.setUsername(stored);
                        }
                        String username = accountSession.getUsername();
                        // Only a remembered password updates the stored login time and password.
                        if (accountSession.isRememberPassword()) {
                            getAccountStore().updateAccount(accountSession.getLoginTime(), accountSession.getPassword(),
                                    accountSession.getCountryCode(), username, accountSession.getLoginType(),
                                    accountSession.getUuid());
                        }
                        rep.setStatus("-1");
                        runPostLoginTasks();
                        getLoginListener().onLogined(rep.getStatus(), rep.getMessage(), accountSession);
                    } else {
                        // Any other status ends the login: the shared session is reset and cleared
                        // before the listener is told.
                        AccountSession.getInstance().reset();
                        AccountSession.getInstance().clearLogin();
                        getLoginListener().onLogined(rep.getStatus(), rep.getMessage(), accountSession);
                    }
                }
            } catch (Exception e) {
                Log.logException(e);
            }
        });
        // Builds the login name. For type "0" a purely numeric name is prefixed by the country
        // code unless noCountryCode is set or the code is "0086", so "7700" with "0044" becomes
        // "00447700". For type "1" the username is sent as is, or empty; other types send an empty
        // name.
        String loginName;
        if (accountSession.getLoginType().equals("0")) {
            loginName = accountSession.getUsername();
            if (Pattern.compile("^[0-9]+$").matcher(loginName).matches() && !noCountryCode
                    && !"0086".equals(accountSession.getCountryCode())) {
                loginName = accountSession.getCountryCode() + loginName;
            }
        } else if (accountSession.getLoginType().equals("1")) {
            if (!TextUtils.isEmpty(accountSession.getUsername())) {
                loginName = accountSession.getUsername();
                accountSession.getAuthCode();
            } else {
                accountSession.getAuthCode();
                loginName = "";
            }
        } else {
            loginName = "";
        }
        // Both calls pass the auth code and the stored account token for the session username,
        // empty when none is stored.
        if (!TextUtils.isEmpty(loginName)) {
            request.login(loginName, accountSession.getPassword(), accountSession.getAuthCode(),
                    StringUtil.nullToEmpty(getAccountStore().getAccountToken(accountSession.getUsername())),
                    timeout, accountSession.getLoginType(), extra);
        } else {
            request.login("", accountSession.getPassword(), accountSession.getAuthCode(),
                    StringUtil.nullToEmpty(getAccountStore().getAccountToken(accountSession.getUsername())),
                    timeout, accountSession.getLoginType(), extra);
        }
    }

    /**
     * Creates files/pic on first use; refreshLoadingBackground lists and prunes this folder.
     */
    public File getPicFolder() {
        String dirPath = context.getFilesDir().getAbsolutePath() + File.separator + "pic" + File.separator;
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Binds a third-party account and, on status "0", logs in with the returned password, country
     * code "0086" and no device checks. Looper.prepare lets Toasts show from the calling
     * background thread and throws if that thread already has a Looper; Looper.loop then blocks
     * this thread until its Looper is quit.
     */
    public void bindWeiboAccount(String account, ApiResponse response) {
        Looper.prepare();
        BlackListRequest request = new BlackListRequest(this.context);
        String type = ImConstants.THIRD_PARTY_TYPE;
        JSONObject result = request.bindThirdAccount(account, type, getPrefByType(type), null);
        if (result != null) {
            try {
                String status = result.getString("status");
                if ("0".equals(status)) {
                    Analytics.onEvent(this.context, AnalyticsEvents.THIRD_PARTY_BIND, null, null);
                    isLoginPending = true;
                    AccountSession accountSession = AccountSession.getInstance();
                    accountSession.setUsername(account);
                    accountSession.setPassword(result.getString("pwd"));
                    accountSession.setCountryCode("0086");
                    doLogin(accountSession, true, 30000, "", false, LoginType.Pwd);
                } else if ("1".equals(status)) {
                    Toast.makeText(this.context, this.context.getString(R.string.weibo_bind_fail), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Log.logException(e);
            }
        } else {
            Toast.makeText(this.context, this.context.getString(R.string.weibo_bind_fail), Toast.LENGTH_SHORT).show();
        }
        Looper.loop();
    }

    /**
     * Synchronous upload: the bitmap is sent as base64 PNG (empty string when null or recycled),
     * and on success it is cached locally the same way updateHeadBitmap does. A missing reply or
     * any exception yields status "1".
     */
    public ApiResponse uploadHeadBitmap(String account, Bitmap bitmap) {
        ApiResponse rs = new ApiResponse();
        try {
            String imgstr = "";
            headBitmap = bitmap;
            if (bitmap != null && !bitmap.isRecycled()) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                imgstr = Base64Util.encode(baos.toByteArray());
            }
            JSONObject result = new BlackListRequest(context).uploadHeadPicture(account, "png", imgstr);
            if (result != null && !result.isNull("status")) {
                rs.setStatus(result.getString("status"));
                rs.setData(result);
            } else {
                rs.setStatus("1");
            }
            if (rs.isSuccess()) {
                try {
                    File file = headImageFile(account, ".png");
                    if (headBitmap != null) {
                        BitmapSaver.getInstance().save(file.getAbsolutePath(), headBitmap);
                        if (!TextUtils.isEmpty(account)) {
                            String tmpFilePath = HeadBitmapData.getInstance().getBitmapLocalPath(account);
                            BitmapSaver.getInstance().save(tmpFilePath, headBitmap);
                            HeadImageLoader.getInstance().evict(account);
                        }
                        if (TempBitmapHolder.bitmap != null && !TempBitmapHolder.bitmap.isRecycled()) {
                            TempBitmapHolder.bitmap.recycle();
                            TempBitmapHolder.bitmap = null;
                        }
                    }
                    if (!StringUtil.isNull(account)) {
                        HeadBitmapData.getInstance().loadHeadBitmap(account, true, null);
                    }
                } catch (IOException e) {
                    Log.logException(e);
                }
            } else {
                showMessage(context.getString(R.string.bindheadpic) + context.getString(R.string.fail));
            }
        } catch (Throwable t) {
            Log.logException(t);
            rs.setStatus("1");
        }
        return rs;
    }

    public static void openCoopSpaceWebIfNeeded() {
    }

    /**
     * Prefers the workbench "authentication_enter" URL and falls back to MANAGE_TEAM_URL; the team
     * code goes in the "manageentercode" extra.
     */
    public static void openManageTeamWeb(Context context, String enterCode) {
        Intent intent = new Intent(context, WebViewActivity.class);
        String url = WorkbenchConfig.getInstance(MyApplication.getInstance()).getValue("authentication_enter");
        if (!TextUtils.isEmpty(url)) {
            intent.putExtra("url", url);
        } else {
            intent.putExtra("url", AppConfig.MANAGE_TEAM_URL);
        }
        intent.putExtra("manageentercode", enterCode);
        intent.putExtra("title", context.getResources().getString(R.string.now_manage_team));
        context.startActivity(intent);
    }

    /**
     * Skipped when the session has no mobile or the loading screen is in front.
     * FLAG_ACTIVITY_NEW_TASK lets it start from a non-Activity context.
     */
    public static void showTokenInvalidDialog(Context context, String message) {
        if (TextUtils.isEmpty(AccountSession.getInstance().getMobile())) {
            return;
        }
        if (MyApplication.getInstance().mActivityManager.getCurrentActivity() instanceof LoadingActivity) {
            return;
        }
        Intent intent = new Intent(context, SessionTokenInvalidDialogActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(MESSAGE_KEY, message);
        context.startActivity(intent);
    }

    /**
     * Must be set before doLogin, whose callback checks for a listener and does nothing without
     * one.
     */
    public void setLoginListener(LoginListener loginListener) {
        this.loginListener = loginListener;
    }

    public LoginListener getLoginListener() {
        return loginListener;
    }

    /**
     * Fills the session from the login reply and persists it. Fields are read in order inside one
     * try, so a JSONException stops the remaining ones from being set. The username from the reply
     * replaces the entered name; for login type "1" the stored account row is renamed to it first.
     */
    private void saveAccountFromJson(JSONObject objects, AccountSession accountSession) {
        accountSession.setLoginTime(DateUtil.now());
        if (accountSession.isRememberPassword()) {
            saveAccountInfo(accountSession);
        }
        PreferencesManager pref = MyApplication.getInstance().mPreferencesMan;
        pref.setLogined(true);
        try {
            String sessionId = objects.has("sessionId") ? objects.getString("sessionId") : "";
            accountSession.setSessionId(sessionId);
            String acccount = objects.has("username") ? objects.getString("username") : "";
            if ("1".equals(accountSession.getLoginType())) {
                getAccountStore().renameAccount(accountSession.getUsername(), acccount);
            }
            accountSession.setUsername(acccount);
            String imname = objects.has("im_username") ? objects.getString("im_username") : "";
            accountSession.setImUsername(imname);
            String impwd = objects.has("im_pwd") ? objects.getString("im_pwd") : "";
            // IM and SIP passwords arrive DES-encrypted with CIPHER_KEY; empty values stay empty
            // instead of being decrypted.
            String accountIMPwd = TextUtils.isEmpty(impwd) ? "" : DesUtil.decrypt(impwd, AppConfig.CIPHER_KEY);
            accountSession.setImPassword(accountIMPwd);

            String onconUUID = objects.has("onconUUID") ? objects.getString("onconUUID") : "";
            accountSession.setUuid(onconUUID);
            accountSession.setUserId(objects.has("user_id") ? objects.getString("user_id") : "");

            String sipAccount = objects.has("sip_username") ? objects
                    .getString("sip_username") : "";
            accountSession.setSipUsername(sipAccount);
            String sippwd = objects.has("sip_pwd") ? objects.getString("sip_pwd") : "";
            String accountSIPPwd = TextUtils.isEmpty(sippwd) ? "" : DesUtil.decrypt(sippwd, AppConfig.CIPHER_KEY);
            accountSession.setSipPassword(accountSIPPwd);
            String cacheMobile = objects.has("mobile") ? objects.getString("mobile") : "";
            String cacheNickname = objects.has("nickname") ? objects.getString("nickname") : "";
            accountSession.setMobile(cacheMobile);
            // With a mobile, its nickname is cached; without one, local enterprise data and
            // syncTime are reset.
            if (!TextUtils.isEmpty(cacheMobile)) {
                if (!TextUtils.isEmpty(cacheNickname)) {
                    NicknameDao nicknameDao = new NicknameDao(AccountSession.getInstance().getUsername());
                    nicknameDao.save(cacheMobile, cacheNickname);
                }
            } else {
                resetSyncState();
            }
            String tag = objects.has("labels") ? objects.getString("labels") : "";
            accountSession.setLabels(tag);
            String token = objects.has("sessionToken") ? objects.getString("sessionToken") : "";
            accountSession.setAuthToken(token);
        } catch (JSONException e) {
            Log.logException(e);
        }

        // Merges with the stored copy by username, ignoring case: sync time, head timestamp and
        // cached info are taken over so they survive a fresh login, then the row is updated. An
        // unknown username is inserted.
        boolean match = false;
        List<AccountItem> accountList = getAccountStore().getAccounts();
        if (accountList != null && accountList.size() > 0) {
            for (AccountItem item : accountList) {
                if (accountSession.getUsername().equalsIgnoreCase(item.getUsername())) {
                    match = true;
                    accountSession.setSyncTime(item.getSyncTime());
                    accountSession.setHeadTimestamp(item.getHeadTimestamp());
                    accountSession.setCachedInfo(item.getCachedInfo());
                    accountSession.setCachedState(item.getCachedState());
                    break;
                }
            }
        }

        if (!match) {
            getAccountStore().insertAccount(accountSession);
        } else {
            getAccountStore().updateAccount(accountSession);
        }
        try {
            // An "isUploadImg" of "1" starts a head-picture download on a worker thread.
            if (objects.has("isUploadImg") && "1".equals(objects.getString("isUploadImg"))) {
                new Thread(new PhotoUploadTask(accountSession, "0")).start();
            }
        } catch (JSONException e) {
            Log.logException(e);
        }
        WebViewLoader webloader = new WebViewLoader(context);
        webloader.load(false, false);
    }

    /**
     * Not cancelable, and its button finishes the host Activity, so reading the message ends the
     * current screen.
     */
    public void showMessageConfirm(String message) {
        if (messageDialog == null) {
            synchronized (lock) {
                if (messageDialog == null) {
                    messageDialog = new AlertDialog.Builder(context)
                            .setPositiveButton(R.string.good2, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    if (context instanceof Activity) {
                                        ((Activity) context).finish();
                                    }
                                }
                            }).setCancelable(false).create();
                }
            }
        }
        if (!messageDialog.isShowing()) {
            messageDialog.setMessage(message);
            messageDialog.show();
        }
    }

    /**
     * Unregisters on a worker thread and posts the result to the UI thread; the context must be an
     * Activity because of the casts.
     */
    public void unregisterAccount(final String mobile, final String password) {
        showLoading(R.string.wait, true);
        new Thread() {
            @Override
            public void run() {
                try {
                    AccountManageApi api = new AccountManageApi(context);
                    final ApiResponse rs = api.unregister(mobile, password);
                    if (rs.isSuccess()) {
                        ((Activity) context).runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                showUnregisterSuccess();
                            }
                        });
                    } else {
                        ((Activity) context).runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                String message = rs.getMessage();
                                showMessageConfirm(TextUtils.isEmpty(message) ? context.getString(R.string.unregister_fail) : message);
                            }
                        });
                    }
                } catch (Throwable t) {
                    Log.logException(t);
                } finally {
                    hideLoading();
                }
            }
        }.start();
    }

    /**
     * After success the back button counts down and then clicks itself. The timer fires at once
     * and every second: the ticks show (3), (2), (1), and the fourth tick, about three seconds
     * after showing, clicks the button, which cancels the timer and logs out.
     */
    public void showUnregisterSuccess() {
        if (unregisterSuccessDialog == null) {
            synchronized (lock) {
                if (unregisterSuccessDialog == null) {
                    backClickListener = new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (countdownTimer != null) {
                                countdownTimer.cancel();
                            }
                            dialog.dismiss();
                            LoginHelper.logout((Activity) context, null, R.string.wait, false, false);
                        }
                    };
                    unregisterSuccessDialog = new AlertDialog.Builder(context)
                            .setMessage(R.string.unregister_success)
                            .setPositiveButton(R.string.back, backClickListener).setCancelable(false)
                            .create();
                }
            }
        }
        if (!unregisterSuccessDialog.isShowing()) {
            unregisterSuccessDialog.show();
            countdownTimer = new Timer();
            countdownSeconds = 3;
            countdownTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            if (countdownSeconds <= 0) {
                                unregisterSuccessDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                            } else {
                                unregisterSuccessDialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(
                                        context.getString(R.string.back) + "(" + countdownSeconds + ")");
                                countdownSeconds--;
                            }
                        }
                    });
                }
            }, 0, 1000);
        }
    }

    /**
     * Asynchronous head upload. headBitmap keeps the image so the failure dialog can retry. On
     * success it is saved to the head file and the HeadBitmapData path, the loader cache is
     * evicted and the temporary bitmap recycled, then MSG_BIND_HEAD_OK is posted; failure posts
     * MSG_BIND_HEAD_FAIL with the account.
     */
    public void updateHeadBitmap(final String account, final Bitmap bitmap) {
        headBitmap = bitmap;
        String imgstr = "";
        if (bitmap != null && !bitmap.isRecycled()) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] b = baos.toByteArray();
            imgstr = Base64Util.encode(b);
        }
        RegisterRequest request = new RegisterRequest(context, new RegisterRequest.ResultCallback() {

            @Override
            public void finish(ApiResponse rep) {
                if (rep.isSuccess()) {
                    try {
                        String postfix = ".png";
                        File file = headImageFile(account, postfix);
                        if (headBitmap != null) {
                            BitmapSaver.getInstance()
                                    .save(file.getAbsolutePath(), headBitmap);
                            if (!TextUtils.isEmpty(account)) {
                                String tmpFilePath = HeadBitmapData.getInstance().getBitmapLocalPath(account);
                                BitmapSaver.getInstance().save(tmpFilePath, headBitmap);
                                HeadImageLoader.getInstance().evict(account);
                            }
                            if (TempBitmapHolder.bitmap != null
                                    && !TempBitmapHolder.bitmap.isRecycled()) {
                                TempBitmapHolder.bitmap.recycle();
                                TempBitmapHolder.bitmap = null;
                            }
                        }
                        if (!StringUtil.isNull(account)) {
                            HeadBitmapData.getInstance().loadHeadBitmap(account, true, null);
                        }
                    } catch (IOException e) {
                        Log.error(AppConfig.LOG_TAG, e.getMessage(), e);
                    }
                    Message msg = new Message();
                    msg.what = MSG_BIND_HEAD_OK;
                    messageHandler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = MSG_BIND_HEAD_FAIL;
                    msg.obj = account;
                    messageHandler.sendMessage(msg);
                }
            }
        });
        request.uploadHeadPicture(account, "png", imgstr);
    }

    /**
     * Sets the next change-password prompt to midnight `days` days ahead: on any day, 1 gives the
     * start of tomorrow and 7 the start of the day one week later.
     */
    public static void setNextPromptDays(int days) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.add(Calendar.DAY_OF_MONTH, days);
        MyApplication.getInstance().mPreferencesMan.setNextChangePwdPromptTime(cal.getTimeInMillis());
    }

    /**
     * True only when new-device checking is enabled and no value is stored.
     */
    public boolean needsFirstVerify(String lastVerifyTime) {
        return AppConfig.NEW_DEVICE_CHECK && TextUtils.isEmpty(lastVerifyTime);
    }

    /**
     * True when the long-idle check is enabled and the last verification is missing, unparsable or
     * older than PWD_PROMPT_DAYS. Both dates are cut to midnight: verified 181 days ago gives a
     * limit of yesterday's midnight, which today's midnight is after, so true; exactly 180 days
     * ago gives today's midnight, not after, so false.
     */
    public boolean needsReverify(String lastVerifyTime) {
        boolean isTimeout = false;
        if (!AppConfig.LONG_TIME_NO_LOGIN_CHECK) {
            return false;
        }
        if (TextUtils.isEmpty(lastVerifyTime)) {
            return true;
        }
        Date date = DateUtil.parse(lastVerifyTime);
        if (date == null) {
            isTimeout = true;
            return isTimeout;
        }
        Calendar lastCal = Calendar.getInstance();
        lastCal.setTime(date);
        lastCal.set(Calendar.HOUR_OF_DAY, 0);
        lastCal.set(Calendar.MINUTE, 0);
        lastCal.set(Calendar.SECOND, 0);
        lastCal.set(Calendar.MILLISECOND, 0);
        lastCal.add(Calendar.DAY_OF_MONTH, AccountController.PWD_PROMPT_DAYS);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        isTimeout = calendar.after(lastCal);
        return isTimeout;
    }

    /**
     * Shows a toast and opens nothing when the configured URL is empty; the title joins the shared
     * popwindow_iam text with this button's own text. The three helpers below work the same way.
     */
    public void openBtn3Web(Context context) {
        if (TextUtils.isEmpty(AppConfig.NO_ENTER_BTN3_URL)) {
            showToast(R.string.app_team_noenter_account_popwindow_empty_url);
            return;
        }
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", AppConfig.NO_ENTER_BTN3_URL);
        intent.putExtra("title", context.getResources().getString(R.string.app_team_noenter_account_popwindow_iam) +
                context.getResources().getString(
                        R.string.app_team_noenter_account_popwindow_btn3_part2));
        context.startActivity(intent);
    }

    public void openBtn4Web(Context context) {
        if (TextUtils.isEmpty(AppConfig.NO_ENTER_BTN4_URL)) {
            showToast(R.string.app_team_noenter_account_popwindow_empty_url);
            return;
        }
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", AppConfig.NO_ENTER_BTN4_URL);
        intent.putExtra("title", context.getResources().getString(R.string.app_team_noenter_account_popwindow_iam) +
                context.getResources().getString(
                        R.string.app_team_noenter_account_popwindow_btn4_part2));
        context.startActivity(intent);
    }

    public void openEmployeeWeb(Context context) {
        if (TextUtils.isEmpty(AppConfig.NO_ENTER_EMPLOYEE_URL)) {
            showToast(R.string.app_team_noenter_account_popwindow_empty_url);
            return;
        }
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", AppConfig.NO_ENTER_EMPLOYEE_URL);
        intent.putExtra("title", context.getResources().getString(R.string.app_team_noenter_account_popwindow_iam) +
                context.getResources().getString(
                        R.string.app_team_noenter_account_popwindow_employee));

        context.startActivity(intent);
    }

    public void openAdminWeb(Context context) {
        if (TextUtils.isEmpty(AppConfig.NO_ENTER_ADMIN_URL)) {
            showToast(R.string.app_team_noenter_account_popwindow_empty_url);
            return;
        }
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", AppConfig.NO_ENTER_ADMIN_URL);
        intent.putExtra("title", context.getResources().getString(R.string.app_team_noenter_account_popwindow_iam) +
                context.getResources().getString(
                        R.string.app_team_noenter_account_popwindow_admin));
        context.startActivity(intent);
    }

    /**
     * Validates before sending: the account must be 6 to 20 characters, a lowercase letter
     * followed by lowercase letters, digits or underscores; the password must be 6 to 20
     * characters. Each failure shows one toast and stops.
     */
    public void registerNewAccount(final String account, final String password) {
        if (StringUtil.length(account) < 6) {
            showToast(context.getString(R.string.username_or_mobile)
                    + context.getString(R.string.str_length_not_less_than, "6"));
            return;
        }
        if (StringUtil.length(account) > 20) {
            showToast(context.getString(R.string.username_or_mobile)
                    + context.getString(R.string.str_length_not_more_than, "20"));
            return;
        }
        Pattern mobilePrefix = Pattern.compile("^[a-z]{1}[a-z0-9_]+$");
        Matcher matcher = mobilePrefix.matcher(account);
        if (!matcher.matches()) {
            showToast(context.getString(R.string.username_or_mobile)
                    + context.getString(R.string.str_format_error));
            return;
        }
        if (StringUtil.length(password) < 6) {
            showToast(context.getString(R.string.password)
                    + context.getString(R.string.str_length_not_less_than, "6"));
            return;
        }
        if (StringUtil.length(password) > 20) {
            showToast(context.getString(R.string.password)
                    + context.getString(R.string.str_length_not_more_than, "20"));
            return;
        }
        RegisterRequest request = new RegisterRequest(context, new RegisterRequest.ResultCallback() {

            @Override
            public void finish(ApiResponse rep) {
                if (rep.isSuccess()) {
                    Message msg = new Message();
                    msg.what = MSG_REGISTER_OK;
                    // The handler splits on the first comma only, which works because the pattern
                    // above keeps commas out of the account; "abc123,p,w" gives "abc123" and
                    // "p,w".
                    msg.obj = account + "," + password;
                    messageHandler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = MSG_REGISTER_FAIL;
                    messageHandler.sendMessage(msg);
                }
            }

        });
        request.register(account, password);
    }

    /**
     * Rejects an empty old or new password and a confirmation that differs. On success the stored
     * password, the session password and the need-change flag are updated before MSG_UPDATE_PWD_OK
     * closes the screen.
     */
    public void changePassword(final String changepwdold, final String changepwd,
                               final String changepwdconfirm) {

        if (StringUtil.length(changepwdold) <= 0) {
            showToast(context.getString(R.string.please_enter) + context.getString(R.string.oldpwd));
            return;
        }
        if (StringUtil.length(changepwd) <= 0) {
            showToast(context.getString(R.string.please_enter) + context.getString(R.string.newpwd));
            return;
        }
        if (!changepwd.equals(changepwdconfirm)) {
            showToast(R.string.newpwd_confirmpwd_noequal);
            return;
        }
        LoginRequest request = new LoginRequest(context, new BaseRequest.LoadCallback() {

            @Override
            public void finish(ApiResponse rep) {
                if (rep.isSuccess()) {
                    AccountStore accountStore = getAccountStore();
                    accountStore.updatePassword(changepwd, AccountSession.getInstance().getUsername(), StringUtil
                            .nullToEmpty(AccountSession.getInstance().getMobile()));
                    // 设置密码
                    AccountSession.getInstance().setPassword(changepwd);
                    MyApplication.getInstance().mPreferencesMan.setNeedChangePwd(false);
                    Message msg = new Message();
                    msg.what = MSG_UPDATE_PWD_OK;
                    messageHandler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = MSG_UPDATE_PWD_FAIL;
                    msg.obj = rep;
                    messageHandler.sendMessage(msg);
                }
            }
        });
        request.changePassword(AccountSession.getInstance().getUsername(), changepwdold, changepwd, AccountSession.getInstance().getAuthToken());

    }

    /**
     * Rebuilds the newline-separated labels without the tag (every occurrence, ignoring case) and
     * without blank entries, then sends them. Example: "a\nb\nc" minus "c" builds "a\nb\n", and
     * the trailing newline is stripped to "a\nb". Session and store change only in MSG_DEL_TAG_OK.
     */
    public void removeTag(final String tag) {
        String[] tagStrings = AccountSession.getInstance().getLabels().split("\n");
        String result = "";
        for (int i = 0; i < tagStrings.length; i++) {
            if (StringUtil.isNull(tagStrings[i])
                    || tagStrings[i].equalsIgnoreCase(tag)) {
                continue;
            }
            result += tagStrings[i];
            if (i != tagStrings.length - 1) {
                result += "\n";
            }
        }
        if (result.endsWith("\n")) {
            result = result.substring(0, result.lastIndexOf("\n"));
        }
        final String finalTags = result;

        RegisterRequest request = new RegisterRequest(context, new RegisterRequest.ResultCallback() {

            @Override
            public void finish(ApiResponse rep) {
                if (rep.isSuccess()) {
                    Message msg = new Message();
                    msg.what = MSG_DEL_TAG_OK;
                    msg.obj = finalTags;
                    messageHandler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = MSG_DEL_TAG_FAIL;
                    msg.obj = rep.getStatus();
                    messageHandler.sendMessage(msg);
                }
            }

        });
        request.updateLabels(AccountSession.getInstance().getUsername(), result, AccountSession.getInstance().getAuthToken());
    }

    /**
     * Appends the tag to the existing labels after a newline; the 256 limit applies to the
     * combined string, not the new tag alone. The session changes only when MSG_ADD_TAG_OK
     * arrives.
     */
    public void addTag(String tag) {
        if (StringUtil.length(tag) <= 0) {
            showToast(context.getString(R.string.please_enter) + context.getString(R.string.tag));
            return;
        }
        if (!StringUtil.isNull(AccountSession.getInstance().getLabels())) {
            tag = AccountSession.getInstance().getLabels() + "\n" + tag;
        }
        if (StringUtil.length(tag) > 256) {
            showToast(context.getString(R.string.tag) + context.getString(R.string.str_length_not_more_than, "256"));
            return;
        }
        final String finalTags = tag;
        RegisterRequest request = new RegisterRequest(context, new RegisterRequest.ResultCallback() {

            @Override
            public void finish(ApiResponse rep) {
                if (rep.isSuccess()) {
                    Message msg = new Message();
                    msg.what = MSG_ADD_TAG_OK;
                    msg.obj = finalTags;
                    messageHandler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = MSG_ADD_TAG_FAIL;
                    msg.obj = rep.getStatus();
                    messageHandler.sendMessage(msg);
                }
            }

        });
        request.updateLabels(AccountSession.getInstance().getUsername(), tag, AccountSession.getInstance().getAuthToken());
    }

    /**
     * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
     * constructs the controller. Several cases cast context to a particular screen, so those
     * messages assume that screen is the host.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle extras = null;
            switch (msg.what) {
                case MSG_REGISTER_FAIL:
                    showToast(context.getString(R.string.register) + context.getString(R.string.fail));
                    break;
                case MSG_REGISTER_OK:
                    showToast(context.getString(R.string.register) + context.getString(R.string.success));
                    Intent intent = LoginHelper.getLoginIntent(context);
                    if (intent != null) {
                        String[] values = ((String) msg.obj).split(",", 2);
                        intent.putExtra("username", values[0]);
                        intent.putExtra("password", values[1]);
                        context.startActivity(intent);
                    }
                    break;
                case MSG_SEND_SMS:
                    String number = (String) msg.obj;
                    SmsUtil.send(context, number, DeviceUtil.getAppName(context));
                    break;
                // Expects obj to be a String[] of mobile then code, and arg1 to be the isFind
                // flag.
                case MSG_FIND_PWD_NEXT:
                    String[] codes = (String[]) msg.obj;
                    extras = new Bundle();
                    extras.putInt("isFind", msg.arg1);
                    extras.putBoolean("isReg", false);
                    extras.putString("needChangemobile", codes[0]);
                    extras.putString(VERIFY_CODE_KEY, codes[1]);
                    startFindPwdNewPwdActivity(context, extras);
                    break;
                case MSG_FIND_PWD_RESULT:
                    ApiResponse rs = (ApiResponse) msg.obj;
                    // Status "2" from find-password gets its own mobile_unbinded toast; other
                    // failures show the server message or a generic text.
                    if ("2".equals(rs.getStatus())) {
                        showToast(R.string.mobile_unbinded);
                    } else {
                        if (TextUtils.isEmpty(rs.getMessage())) {
                            showToast(context.getString(R.string.findpwd) + context.getString(R.string.fail));
                        } else {
                            showToast(rs.getMessage());
                        }
                    }
                    break;
                case MSG_UPDATE_PWD_OK:
                    showToast(context.getString(R.string.updpwd) + context.getString(R.string.success));
                    ((Activity) context).finish();
                    break;
                case MSG_UPDATE_PWD_FAIL:
                    ApiResponse rep = (ApiResponse) msg.obj;
                    showToast(TextUtils.isEmpty(rep.getMessage()) ? context.getString(R.string.updpwd) + context.getString(R.string.fail) : rep.getMessage());
                    break;
                // The new labels reach the session and store only after the server accepted them,
                // then the add screen closes.
                case MSG_ADD_TAG_OK:
                    AccountSession.getInstance().setLabels((String) msg.obj);
                    getAccountStore().setLabels(AccountSession.getInstance().getLabels(), AccountSession.getInstance().getUsername());
                    showToast(context.getString(R.string.addtag) + context.getString(R.string.success));
                    ((Activity) context).finish();
                    break;
                case MSG_ADD_TAG_FAIL:
                    showToast(context.getString(R.string.addtag) + context.getString(R.string.fail));
                    break;
                case MSG_DEL_TAG_OK:
                    AccountSession.getInstance().setLabels((String) msg.obj);
                    getAccountStore().setLabels(AccountSession.getInstance().getLabels(), AccountSession.getInstance().getUsername());
                    ((ShowTagActivity) context).setValue();
                    break;
                case MSG_DEL_TAG_FAIL:
                    showToast(context.getString(R.string.deltag) + context.getString(R.string.fail));
                    ((ShowTagActivity) context).setValue();
                    break;
                // Notifies every LISTENER_CONTACT_PHOTO_UPLOAD listener from a copied list; each
                // listener's failure is swallowed so the rest still run.
                case MSG_BIND_HEAD_OK:
                    showToast(context.getString(R.string.bindheadpic) + context.getString(R.string.success));

                    // 刷新通讯录里的头像
                    try {
                        ArrayList listeners = new ArrayList();
                        listeners.addAll(MyApplication.getInstance().getListeners("LISTENER_CONTACT_PHOTO_UPLOAD"));
                        for (int i = 0; i < listeners.size(); i++) {
                            try {
                                if (listeners.get(i) != null) {
                                    ((PhotoUploadListener) listeners.get(i)).onPhotoUploaded();
                                }
                            } catch (Exception e) {

                            }
                        }
                        if (context instanceof ConsummationInfoActivity) {
                            ((ConsummationInfoActivity) context).refreshHeadImage();
                        }
                    } catch (Exception e) {

                    }
                    break;
                case MSG_BIND_HEAD_FAIL:
                    showToast(context.getString(R.string.bindheadpic) + context.getString(R.string.fail));
                    // the message is recycled once handled, so the dialog keeps its own account
                    final String headAccount = (String) msg.obj;
                    try {
                        new AlertDialog.Builder(context)
                                .setTitle(
                                        context.getString(R.string.bindheadpic)
                                                + context.getString(R.string.fail))
                                .setMessage(R.string.reupload_or_not)
                                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // Retries with the same account and the bitmap kept in
                                        // headBitmap.
                                        updateHeadBitmap(headAccount, headBitmap);
                                    }
                                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Declining discards the temporary bitmap and lets the screen show
                                // its previous image again.
                                Bitmap bitmap = TempBitmapHolder.bitmap;
                                if (bitmap != null && !bitmap.isRecycled()) {
                                    TempBitmapHolder.bitmap.recycle();
                                    TempBitmapHolder.bitmap = null;
                                }
                                if (context instanceof SelfInfoActivity) {
                                    (((SelfInfoActivity) context)).setValues();
                                }
                                if (context instanceof ConsummationInfoActivity) {
                                    (((ConsummationInfoActivity) context)).refreshHeadImage();
                                }
                            }
                        }).show();
                    } catch (Exception e) {
                    }
                    break;
                case MSG_TIP_BINDING:
                    // The MSG_TIP_* cases only change the text of loadingDialog, which
                    // startLoadingTask must have created.
                    loadingDialog.setMessage(context.getResources().getText(R.string.tip_login_binding));
                    break;
                case MSG_TIP_LOGIN:
                    loadingDialog.setMessage(context.getResources().getText(R.string.tip_login_loading));
                    break;
                case MSG_TIP_SMS:
                    loadingDialog.setMessage(context.getResources().getText(R.string.tip_send_sms));
                    break;
                case MSG_TIP_REGISTER:
                    loadingDialog.setMessage(context.getResources().getText(R.string.tip_register_loading));
                    break;
                case MSG_NO_SMS_RIGHT:
                    showToast(R.string.no_right_sendsms);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public List<AccountItem> getAccountList() {
        return getAccountStore().getAccounts();
    }

    /**
     * Returns AccountStore's login record for the account; doLogin treats an empty value as a
     * device that was never verified.
     */
    public String getStoredPassword(String account) {
        return getAccountStore().getLoginRecord(account);
    }

    public List<AccountItem> getSyncAccountList() {
        return getAccountStore().getSyncAccounts();
    }

    /**
     * Maps a sync type to its stored status: "0" contacts, "5" enterprise, "1" personal; any other
     * type gives null.
     */
    public String getPrefByType(String type) {
        String result = null;
        if ("0".equals(type)) {
            result = MyApplication.getInstance().mPreferencesMan.getContactSyncStatus();
        } else if ("5".equals(type)) {
            result = MyApplication.getInstance().mPreferencesMan.getEnterpriseSyncStatus();
        } else if ("1".equals(type)) {
            result = MyApplication.getInstance().mPreferencesMan.getPersonalSyncStatus();
        }
        return result;
    }

    /**
     * Same folder as getPicFolder, as a path with trailing separator, without creating it.
     */
    public static String getPicDir(Context context) {
        return context.getFilesDir().getAbsolutePath() + File.separator + "pic" + File.separator;
    }

    /**
     * Download target for a contact sync file: files/upddata plus the URL's last path segment.
     */
    private static File getUpdateFile(Context mContext, String url) {
        String filePath = mContext.getFilesDir().getAbsolutePath() + File.separator + "upddata" + File.separator
                + url.substring(url.lastIndexOf("/") + 1);
        return new File(filePath);
    }

    /**
     * Parses a downloaded sync file holding one JSON object per line. Types: "0" organization, "1"
     * department, "3" cooperating department, "2" member. Returns true only if the last line
     * processed parsed: the first bad line stops parsing with false, a file with no usable line
     * gives false, and the file is always deleted.
     */
    private static boolean parseContactFile(File file, List<Object> datas,
                                            String syncStatus, String verFlag) {
        boolean result = false;
        HashMap<String, DepartmentData> tmp = null;

        boolean checkMeberMobile = false;
        // A non-empty verFlag is the key used to DES-decrypt each member's mobile.
        if (!TextUtils.isEmpty(verFlag)) {
            checkMeberMobile = true;
        }


        Map<String, HashMap<String, DepartmentData>> enterpriseDeptDataMap = new HashMap<String, HashMap<String, DepartmentData>>();

        BufferedReader br = null;
        String line = null;
        try {
            br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));

            while ((line = br.readLine()) != null) {
                // Lines of one character or less after trimming are skipped and leave result
                // unchanged.
                if (line.trim().length() > 1) {
                    try {
                        // Text before the first "{" is dropped; a line without "{" throws here,
                        // which ends parsing with false.
                        line = line.substring(line.indexOf("{"));
                        JSONObject syncJson = JsonUtil.parse(line);
                        String dataTypeStr = syncJson.getString("type");
                        final boolean isOrgnizationItem = "0".equals(dataTypeStr);
                        if (isOrgnizationItem) {
                            Orgnization o = new Orgnization();
                            o.enter_code = (String) syncJson.get("enter_code");
                            o.enter_name = syncJson.has("enter_name") ? (String) syncJson.get("enter_name") : "";
                            o.real_name = syncJson.has("real_name") ? (String) syncJson.get("real_name") : null;
                            o.additional = syncJson.has("additional") ? (String) syncJson.get("additional") : null;
                            o.op = (String) syncJson.get("op");
                            datas.add(o);
                        } else if ("1".equals(dataTypeStr)
                                || "3".equals(dataTypeStr)) {
                            DepartmentData dept = new DepartmentData();
                            dept.enter_code = (String) syncJson.get("enter_code");
                            dept.deptid = (String) syncJson.get("deptid");
                            dept.deptab = syncJson.isNull("deptab") ? "" : (String) syncJson.get("deptab");
                            dept.deptname = (String) syncJson.get("deptname");
                            dept.parentid = (String) syncJson.get("parentid");
                            dept.deptseq = (String) syncJson.get("deptseq");
                            dept.op = (String) syncJson.get("op");
                            dept.coop = "3".equals(dataTypeStr) ? "1" : "0";
                            dept.power = (syncJson.has("power") ? syncJson.getString("power") : "M");
                            datas.add(dept);
                            // During a full sync (syncStatus "0"), added departments go into a
                            // per-enterprise map. If members of this department came earlier, a
                            // placeholder holds their count, which is copied over: two member
                            // lines then the department line leaves directMemCount at 2.
                            if ("a".equals(dept.op)
                                    && "0".equals(syncStatus)) {
                                tmp = enterpriseDeptDataMap.get(dept.enter_code);
                                if (tmp == null) {
                                    tmp = new HashMap<String, DepartmentData>();
                                    enterpriseDeptDataMap.put(dept.enter_code, tmp);
                                }
                                DepartmentData oldDept = tmp.get(dept.deptid);
                                if (oldDept != null)
                                    dept.directMemCount = oldDept.directMemCount;
                                tmp.put(dept.deptid, dept);
                            }
                        } else if ("2".equals(dataTypeStr)) {
                            MemberData member = new MemberData();
                            member.enter_code = (String) syncJson.get("enter_code");
                            member.empid = (String) syncJson.get("empid");
                            member.deptid = (String) syncJson.get("parentid");
                            member.name = (String) syncJson.get("name");
                            member.sex = syncJson.isNull("sex") ? "" : (String) syncJson.get("sex");
                            member.position = syncJson.isNull("position") ? "" : (String) syncJson.get("position");
                            member.enterid = syncJson.isNull("enterid") ? "" : (String) syncJson.get("enterid");
                            member.mobile = syncJson.isNull("mobile") ? "" : (String) syncJson.get("mobile");
                            if (checkMeberMobile) {
                                member.mobile = DesUtil.decrypt(member.mobile, verFlag);
                            }
                            member.email = syncJson.isNull("email") ? "" : (String) syncJson.get("email");
                            member.visible = syncJson.isNull("visible") ? "0" : (String) syncJson.get("visible");
                            if (syncJson.has("empseq")) {
                                member.empseq = (String) syncJson.get("empseq");
                            }
                            member.op = (String) syncJson.get("op");

                            datas.add(member);
                            // Each added member of a real department (deptid not "0") bumps that
                            // department's direct member count, creating a placeholder when the
                            // department line has not appeared yet.
                            if ("a".equals(member.op)
                                    && "0".equals(syncStatus) && !"0".equals(member.deptid)) {

                                tmp = enterpriseDeptDataMap.get(member.enter_code);

                                if (tmp == null) {
                                    tmp = new HashMap<String, DepartmentData>();
                                    enterpriseDeptDataMap.put(member.enter_code, tmp);
                                }
                                DepartmentData dept = tmp.get(member.deptid);
                                if (dept == null) {
                                    dept = new DepartmentData();
                                    dept.enter_code = member.enter_code;
                                    dept.deptid = member.deptid;

                                }
                                dept.directMemCount++;

                                tmp.put(dept.deptid, dept);
                            }
                        }
                        result = true;
                    } catch (Exception ex) {
                        Log.error(AppConfig.LOG_TAG, "line:" + line, ex);
                        result = false;
                        break;
                    }
                }
            }
            // link departments to their parents per enterprise
            Iterator<String> enterCodesIt = enterpriseDeptDataMap
                    .keySet().iterator();
            // The map holds the same DepartmentData objects added to datas, so child links and
            // counts set here travel with datas. Departments with parentid "0" become roots; one
            // whose parent is not in the map stays unlinked.
            while (enterCodesIt.hasNext()) {
                String enterCode = enterCodesIt.next();
                Orgnization o = new Orgnization();
                o.enter_code = enterCode;

                HashMap<String, DepartmentData> _tmp = enterpriseDeptDataMap.get(enterCode);
                Iterator<String> it = _tmp.keySet().iterator();
                while (it.hasNext()) {
                    DepartmentData dept = _tmp.get(it.next());

                    if ("0".equals(dept.parentid)) {
                        o.depts.add(dept);
                    } else {
                        DepartmentData parent = _tmp.get(dept.parentid);
                        if (parent != null) {
                            parent.depts.add(dept);
                        }
                    }
                }
                o.computeMemNum();
            }
        } catch (Exception e) {
            Log.error(AppConfig.LOG_TAG, e.getMessage(), e);
        } finally {
            try {
                if (br != null)
                    br.close();
                // The file is deleted whether or not parsing succeeded, so a retry downloads it
                // again.
                file.delete();
            } catch (Exception e) {
                Log.error(AppConfig.LOG_TAG, e.getMessage(), e);
            }
        }
        return result;
    }

    /**
     * Moves each friend whose formatted mobile appears in updateList into the registered-friends
     * cache of the account. Matched entries are removed from updateList, so one server entry
     * matches only one friend. pendingFriends is a scratch list cleared after saving.
     */
    public void updateFriends(ArrayList<String> updateList, ArrayList<FriendData> friends) {
        String filepaht = AppConfig.REGISTERED_FRIENDS_CACHE + "_" + AccountSession.getInstance().getAccountKey();

        for (int i = 0; i < friends.size(); i++) {
            String friendAcount = StringUtil.formatMobile(friends.get(i).mobile);
            if (removeFromList(updateList, friendAcount)) {
                pendingFriends.add(friends.get(i));
            }
        }
        CacheUtil.save(pendingFriends, filepaht, MyApplication.getInstance());
        pendingFriends.clear();
    }

    /**
     * Removes the first equal element; returns false when none is found or on error.
     */
    private boolean removeFromList(ArrayList<String> list, String data) {
        try {
            int index = -1;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).equals(data)) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                list.remove(index);
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Rebuilds the local-friend caches; needs contact sync enabled and READ_CONTACTS. Both caches
     * are deleted first, local contacts are loaded and their formatted mobiles checked with the
     * server. The sync info is recorded only if that check succeeded, but the local list is saved
     * either way, and the optional handler then gets message 4.
     */
    public class ContactSyncTask implements Runnable {

        private ArrayList<FriendData> friends = new ArrayList<FriendData>();
        private Handler handler;

        public ContactSyncTask() {

        }

        public ContactSyncTask(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            if (!AppConfig.isContactSyncEnabled()) {
                return;
            }
            boolean hasPermissison = DeviceUtil.hasPermission(context, android.Manifest.permission.READ_CONTACTS);
            if (!hasPermissison) {
                return;
            }
            String cacheKey = AppConfig.LOCAL_FRIENDS_CACHE + "_"
                    + AccountSession.getInstance().getAccountKey();
            CacheUtil.delete(cacheKey, MyApplication.getInstance());
            String blackListCacheKey = AppConfig.REGISTERED_FRIENDS_CACHE + "_"
                    + AccountSession.getInstance().getAccountKey();
            CacheUtil.delete(blackListCacheKey, MyApplication.getInstance());
            LocalContactDao dao = LocalContactDao.getInstance(MyApplication.getInstance());
            friends.clear();
            friends.addAll(dao.queryContacts(""));
            ArrayList<String> list = new ArrayList<String>();
            list.clear();
            for (FriendData f : friends) {
                list.add(StringUtil.formatMobile(f.mobile));
            }
            if (syncFriendsFromServer(list, friends)) {
                // Stored as "millis,accountKey", the form checkContactsSync parses.
                MyApplication.getInstance().mPreferencesMan.setLocalContactSyncInfo(System.currentTimeMillis() + ","
                        + AccountSession.getInstance().getAccountKey());
            }
            CacheUtil.save(friends, cacheKey, MyApplication.getInstance());
            if (handler != null) {
                handler.sendEmptyMessage(4);
            }
        }
    }

    /**
     * Fetches the head-picture list, downloads the URL of the last entry with sizetype "1" to the
     * mobile's head file, replacing any old file. Only a successful download stores the timestamp
     * in AccountStore and the session and notifies photo listeners. Errors are printed, not
     * thrown.
     */
    public void downloadHeadPic(AccountSession account, String type) {
        if (AppConfig.DOWNLOAD_HEAD_PIC) {
            try {
                JSONObject result = new BlackListRequest(context).getHeadPictures(account.getUsername(), type, AccountSession.getInstance().getAuthToken());
                if ("0".equalsIgnoreCase(result.getString("status"))) {
                    if (result.has("imglist") && result.getJSONArray("imglist").length() > 0) {
                        JSONArray imglist = result.getJSONArray("imglist");
                        String tmpUrl = "";
                        for (int i = 0; i < imglist.length(); i++) {
                            JSONObject obj = imglist.getJSONObject(i);
                            String sizetype = obj.getString("sizetype");
                            if ("1".equals(sizetype)) {
                                tmpUrl = obj.getString("photo_content");
                            }
                        }
                        // "png" matches none of headImageFile's modes, so the file gets the .png
                        // extension.
                        File tmpFile = headImageFile(account.getMobile(), "png");
                        if (tmpFile.exists()) {
                            tmpFile.delete();
                        }
                        DownloadTask task = new DownloadTask();
                        task.path = tmpFile.getPath();
                        task.url = tmpUrl;
                        if (!task.download()) {
                            return;
                        }
                        getAccountStore().setHeadTimestamp(result.getString("timestamp"), account.getUsername());
                        AccountSession.getInstance().setHeadTimestamp(result.getString("timestamp"));

                        // 刷新通讯录里的头像
                        try {
                            ArrayList listeners = new ArrayList();
                            listeners.addAll(MyApplication.getInstance().getListeners("LISTENER_CONTACT_PHOTO_UPLOAD"));
                            for (int i = 0; i < listeners.size(); i++) {
                                try {
                                    if (listeners.get(i) != null) {
                                        ((PhotoUploadListener) listeners.get(i)).onPhotoUploaded();
                                    }
                                } catch (Exception e) {

                                }
                            }

                        } catch (Exception e) {

                        }
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 检查企业联系人是否需要同步
     *
     * @param listener 同步回调
     * @param notify   是否弹窗提示
     */
    public static synchronized void syncContactsServer(Context context, SyncResultListener listener,
                                                       boolean notify) {
        // The class-level lock keeps this from overlapping syncContacts or another call. The
        // merged status starts at "1" and becomes "0" as soon as any server answers "0".
        JSONObject resultData = new JSONObject();
        try {
            if (notify && AppConfig.SHOW_SYNC_PROGRESS) {
                BaseController.showProgressDialog(context, R.string.checking_contacts, true);
            }
            resultData.put("status", "1");
            BlackListRequest syncRequest = new BlackListRequest(context);
            JSONObject checkListJson = syncRequest.getContactServers(AccountSession.getInstance().getMobile());
            if (checkListJson != null && !checkListJson.isNull("serverlist")) {
                JSONArray checkList_json = checkListJson.getJSONArray("serverlist");
                Map<String, String> codeMap = new HashMap<String, String>();
                for (int i = 0; i < checkList_json.length(); i++) {
                    JSONObject obj = checkList_json.getJSONObject(i);
                    codeMap.put(obj.getString("contact_server"), "1");
                }
                // With SINGLE_CONTACT_SERVER every pass queries the default server while still
                // advancing the iterator, so it is asked once per distinct server listed.
                // Otherwise each listed server is queried once, the map having removed duplicates.
                for (Iterator<String> it = codeMap.keySet().iterator(); it.hasNext(); ) {
                    String enterCode;
                    if (AppConfig.SINGLE_CONTACT_SERVER) {
                        enterCode = BlackListRequest.DEFAULT_CONTACT_SERVER;
                        it.next();
                    } else {
                        enterCode = it.next();
                    }
                    // Looks up this server's last stamp in the session's "code~time|code~time"
                    // string: "E1~100|E2~200" gives "200" for E2. Matching is by substring. No
                    // entry means "0", a full sync, which also resets the session syncTime to "0".
                    String needCheck = "0";
                    // 从全量同步状态取
                    if (!StringUtil.isNull(AccountSession.getInstance().getSyncTime())) {
                        for (String f : AccountSession.getInstance().getSyncTime().split("\\|")) {
                            if (f.contains(enterCode)) {
                                needCheck = f.split("~")[1];
                                break;
                            }
                        }
                    }
                    syncStatus = needCheck;
                    if ("0".equals(needCheck) && !"0".equals(AccountSession.getInstance().getSyncTime())) {
                        AccountSession.getInstance().setSyncTime("0");
                    }
                    syncRequest = new BlackListRequest(context);

                    // The request carries the hex MD5 of the session's IM password.
                    String secret = DigestUtil.toHex(DigestUtil.md5(AccountSession.getInstance().getImPassword().getBytes()));
                    JSONObject json = syncRequest.checkContactUpdate(enterCode, AccountSession.getInstance().getMobile(), secret, needCheck);
                    if (json != null && !json.isNull("status")) {
                        // Results of all servers answering "0" are merged: nowtime as "code~time"
                        // joined by "|", sendnum and filesize summed, filedir and secretKey joined
                        // by "|". Two servers sending 3 and 0 give sendnum "3".
                        if ("0".equals(json.getString("status"))) {
                            resultData.put("status", "0");
                            if (!json.isNull("nowtime")) {
                                String needCheckStatus = enterCode + "~" + json.getString("nowtime");
                                if (resultData.isNull("nowtime")) {
                                    resultData.put("nowtime", needCheckStatus);
                                } else {
                                    resultData.put("nowtime", resultData.getString("nowtime") + "|" + needCheckStatus);
                                }
                            }
                            if (!json.isNull("sendnum")) {
                                if (resultData.isNull("sendnum")) {
                                    resultData.put("sendnum", json.getString("sendnum"));
                                } else {
                                    resultData.put("sendnum", "" + (resultData.getInt("sendnum") + json.getInt("sendnum")));
                                }
                                // A server with nothing to send lets the merged nowtime so far be
                                // saved to the session and store at once.
                                if (json.getInt("sendnum") <= 0) {
                                    AccountSession.getInstance().setSyncTime(resultData.getString("nowtime"));
                                    AccountStore accountStore = new AccountStore();
                                    accountStore.setSyncTime(resultData.getString("nowtime"), AccountSession.getInstance().getUsername());
                                }
                            }
                            if (!json.isNull("filesize")) {
                                if (resultData.isNull("filesize")) {
                                    resultData.put("filesize", json.getString("filesize"));
                                } else {
                                    resultData.put("filesize", "" + (resultData.getInt("filesize") + json.getInt("filesize")));
                                }
                            }
                            if (!json.isNull("filedir")) {
                                if (resultData.isNull("filedir")) {
                                    resultData.put("filedir", json.getString("filedir"));
                                } else {
                                    resultData.put("filedir", resultData.getString("filedir") + "|" + json.getString("filedir"));
                                }
                            }
                            if (!json.isNull("secretKey")) {
                                if (resultData.isNull("secretKey")) {
                                    resultData.put("secretKey", json.getString("secretKey"));
                                } else {
                                    resultData.put("secretKey", resultData.getString("secretKey") + "|" + json.getString("secretKey"));
                                }
                            }
                        } else if ("5".equals(json.getString("status"))) {
                            // Status "5" wipes all enterprise contacts and forces the next sync to
                            // be full.
                            new EnterpriseContactDao(AccountSession.getInstance().getUsername()).deleteAll();
                            AccountSession.getInstance().setSyncTime("0");
                            AccountStore accountStore = new AccountStore();
                            accountStore.setSyncTime("0", AccountSession.getInstance().getUsername());
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.error(AppConfig.LOG_TAG, e.getMessage(), e);
        } finally {
            // Dismissal and the package-restricted broadcast happen on every outcome, errors
            // included.
            BaseController.dismissProgressDialog(context);
            Intent intent = new Intent("ONCON_NOTI_DIALOG");
            intent.setPackage(context.getPackageName());
            LoginHelper.sendBroadcast(intent);
        }

        try {
            // When status is "0", nowtime, sendnum, filesize and filedir must all be present; a
            // missing one throws, is logged, and the listener is not called. On success
            // lastSyncTime keeps the merged stamp for syncContacts.
            String status = resultData.getString("status");
            String sendNum = "";
            String fileSize = "";
            String fileDir = "";
            if ("0".equals(status)) {
                lastSyncTime = resultData.getString("nowtime");
                sendNum = resultData.getString("sendnum");
                fileSize = resultData.getString("filesize");
                fileDir = resultData.getString("filedir");
            }
            if (listener != null) {
                listener.onResult(status, sendNum, fileSize, fileDir,
                        resultData.has("secretKey") ? resultData.getString("secretKey") : "");
            }
        } catch (JSONException e) {
            Log.error(AppConfig.LOG_TAG, e.getMessage(), e);
        }
    }

    private static synchronized void syncFriendList(Context context, String groupId,
                                                    String username, String lastSyncTime) {
        try {
            BlackListRequest request = new BlackListRequest(context);
            ApiResponse rep = request.getFriends(groupId, AccountSession.getInstance().getMobile(), username, lastSyncTime);
            ArrayList<FriendData> allFriends = (ArrayList<FriendData>) rep.getData();
            if (rep.isSuccess() && allFriends != null && allFriends.size() > 0) {
                new FriendDao(AccountSession.getInstance().getUsername()).saveFriends(allFriends, groupId, true);
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    public static synchronized void syncContacts(Context context,
                                                 String username, String secretKeys, String downloadUrlInfo, boolean notify) {
        // Second step of contact sync, using lastSyncTime and syncStatus left by
        // syncContactsServer. An empty downloadUrlInfo means nothing to fetch, so only the new
        // sync time is saved.
        AccountStore accountStore = new AccountStore();
        if (StringUtil.isNull(downloadUrlInfo)) {
            accountStore.setSyncTime(lastSyncTime, username);
            AccountSession.getInstance().setSyncTime(lastSyncTime);
            return;
        }

        String content = context.getString(R.string.fail_syn_contacts);
        boolean isSuccess = false;
        boolean isNeed = false;
        try {
            if (notify) {
                BaseController.showProgressDialog(context, R.string.sync_contacts, true);
            }

            String[] downloadUrls = null;
            if (!StringUtil.isNull(downloadUrlInfo)) {
                downloadUrls = downloadUrlInfo.split("\\|");
            }
            if (downloadUrls != null && downloadUrls.length > 0) {
                isNeed = true;
                if (notify) {
                    showNotification(context, context
                            .getString(R.string.start_syn_contacts));
                }

                List<Object> datas = new ArrayList<Object>();
                File file;
                boolean res = false;
                // Files are fetched and parsed in order, each download logged through SyncRecord;
                // the first failed download or parse stops the loop with res false. datas collects
                // entries from all files.
                for (String dir : downloadUrls) {
                    file = getUpdateFile(context, dir);
                    DownloadTask task = new DownloadTask();
                    task.path = file.getAbsolutePath();
                    task.url = dir;

                    // 同步联系人日志
                    SyncRecord record = new SyncRecord();
                    record.setUrl(dir);
                    record.setFileDirs(downloadUrlInfo);
                    res = task.download();
                    record.setResult("", res ? "" : task.getError());
                    Analytics.logSync(record);

                    if (res) {
                        res = parseContactFile(file, datas, syncStatus, secretKeys);
                        if (!res) {
                            break;
                        }
                    } else {
                        break;
                    }
                }
                if (res) {
                    if (datas.size() > 0) {
                        // 数据库操作
                        if ("0".equals(AccountSession.getInstance().getSyncTime())) {
                            // 全量同步场合，删除所有旧联系人
                            resetSyncState();
                        }
                        // Parsed data reaches the database only after every file parsed; with no
                        // entries nothing is written and res stays true.
                        res = EnterpriseContactDao.saveAll(DatabaseManager.getInstance().getDatabase(AccountSession.getInstance().getUsername()), datas, syncStatus);
                    }
                }
                // Only a complete sync advances the stored sync time and contacts version;
                // otherwise the failure broadcast goes out and the old time stays, so the same
                // range is fetched again.
                if (res) {
                    accountStore.setSyncTime(lastSyncTime, username);
                    AccountSession.getInstance().setSyncTime(lastSyncTime);
                    MyApplication.getInstance().mPreferencesMan.setContactsUpdateVersion(BlackListRequest.CONTACT_SYNC_VERSION);
                    isSuccess = true;
                    content = context.getString(R.string.stop_syn_contacts);
                } else {
                    Intent addSysContactFailIntent = new Intent("ONCON_ADDSYSCONTACT_FAIL");
                    addSysContactFailIntent.setPackage(context.getPackageName());
                    LoginHelper.sendBroadcast(addSysContactFailIntent);
                }
                datas.clear();
            }
        } finally {
            // With notify, the final notification and dialog dismissal wait three seconds on this
            // thread.
            if (notify) {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    Log.error(AppConfig.LOG_TAG, e.getMessage(), e);
                }
            }
            if (isNeed && notify) {
                showNotification(context, content);
            }
            BaseController.dismissProgressDialog(context);
            Intent intent = new Intent("ONCON_NOTI_DIALOG");
            intent.setPackage(context.getPackageName());
            LoginHelper.sendBroadcast(intent);
            // send callback.
            try {
                // Listeners are copied and called one by one with the outcome; each failure is
                // swallowed so the rest still run.
                ArrayList listeners = new ArrayList();
                listeners.addAll(MyApplication.getInstance().getListeners("LISTENER_SYNC_ENTER_CONTACTS"));
                for (int i = 0; i < listeners.size(); i++) {
                    try {
                        if (listeners.get(i) != null) {
                            Log.d("AccountController",
                                    "syncContacts.listeners:"
                                            + listeners.get(i));
                            ((SyncContactsListener) listeners.get(i)).onSyncFinished(isSuccess);
                        }
                    } catch (Exception e) {

                    }
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Uses the fixed notification id 1000, so each call replaces the previous sync notification,
     * and auto-cancel removes it when tapped. The three-argument form differs only in its body
     * text.
     */
    public static void showNotification(Context context, String content) {
        try {
            NotificationManager nm = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder = NotificationHelper.createBuilder(context);
            builder.setSmallIcon(R.drawable.ic_noti)
                    .setTicker(content).setWhen(System.currentTimeMillis())
                    .setContentTitle(content).setContentText(content);
            Notification notification = builder.build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            nm.notify(1000, notification);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void showNotification(Context context, String content, String msg) {
        try {
            NotificationManager nm = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder = NotificationHelper.createBuilder(context);
            builder.setSmallIcon(R.drawable.ic_noti)
                    .setTicker(content).setWhen(System.currentTimeMillis())
                    .setContentTitle(content).setContentText(msg);
            Notification notification = builder.build();// 消息实体
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            nm.notify(1000, notification);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts ContactSyncTask at once when no sync info is stored, the info does not have two
     * parts, or it belongs to another account. For the same account it runs only after more than
     * 86400000 ms (24 hours) and with a network.
     */
    public void checkContactsSync() {
        if (!AppConfig.isContactSyncEnabled()) {
            return;
        }
        NetworkUtil network = new NetworkUtil(context);
        String info_str = MyApplication.getInstance().mPreferencesMan.getLocalContactSyncInfo();
        if (!TextUtils.isEmpty(info_str)) {
            String[] info = info_str.split(",");
            if (2 == info.length) {
                // 上次同步成功时间
                if (AccountSession.getInstance().getAccountKey().equals(info[1])) {
                    // resync at most once a day
                    if (System.currentTimeMillis() - Long.parseLong(info[0]) > 86400000L && network.isNetworkAvailable()) {
                        new Thread(new ContactSyncTask()).start();
                    }
                } else {
                    new Thread(new ContactSyncTask()).start();
                }
            } else {
                new Thread(new ContactSyncTask()).start();
            }
        } else {
            new Thread(new ContactSyncTask()).start();
        }
    }

    /**
     * Receives syncContactsServer's merged result; the second argument carries the merged sendnum,
     * and it, size and dir are empty unless status is "0".
     */
    public interface SyncResultListener {
        void onResult(String status, String time, String size, String dir, String secretKey);
    }

    /**
     * Asks the server, by login type code, which extra checks apply; the list is empty when
     * LOGIN_CHECK is off or the reply is unusable. A "0" entry calls skipCheck and returns an
     * empty list at once, even if "1" came earlier: ["1","0"] gives [] and ["1"] gives ["1"].
     */
    public List<String> getLoginCheckTypes(LoginType loginType) {
        List<String> types = new ArrayList<>();
        if (AppConfig.LOGIN_CHECK) {
            LoginCheckRequest request = new LoginCheckRequest(context);
            ApiResponse rep = request.queryCheckTypes(loginType.code);
            if (rep.isSuccess() && rep.getResult() instanceof List) {
                for (String type : (List<String>) rep.getResult()) {
                    if (LoginCheckType.None.code.equals(type)) {
                        request.skipCheck(type);
                        return types;
                    }
                    if (LoginCheckType.VerifyCode.code.equals(type)) {
                        types.add(type);
                    }
                }
                return types;
            }
        }
        return types;
    }

    /**
     * Creates the non-cancelable loading dialog that the MSG_TIP_* messages update, shows it when
     * asked, then runs BindWaitTask on a new thread.
     */
    public void startLoadingTask(AccountSession account, boolean showLoading, boolean bindThirdParty, BaseRegisterActivity2.LoadingCallback callback) {
        loadingDialog = new LoadingDialog(context);
        loadingDialog.setMessage(context.getString(R.string.loading));
        loadingDialog.setCancelable(false);
        loadingDialog.setOnCancelListener(AccountController.this);
        if (showLoading) {
            loadingDialog.show();
        }
        Thread thread = new Thread(new BindWaitTask(this, bindThirdParty, account, showLoading,
                callback));
        thread.start();
    }

    /**
     * compareAndSet lets only one refresh run; calls made while one is in flight return at once.
     * The flag is cleared in finally, or right away if the thread fails to start. Module and IM
     * reloads run only when the main screen is ready.
     */
    public static void refreshAfterLogin(final Activity activity) {
        try {
            if (checkRunning.compareAndSet(false, true)) {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            if (LoginHelper.isLoggedIn()) {
                                ServerConfigManager.getInstance().refresh(false, true);
                                LoginStatus.reset();
                                if (LoginHelper.isMainActivityReady(activity)) {
                                    ModuleRefresher.reload(false);
                                    ImDataManager.reloadConversations();
                                    ImSyncHelper.sync();
                                }
                            }
                        } catch (Throwable t) {
                            Log.logException(t);
                        } finally {
                            checkRunning.set(false);
                        }
                    }
                }).start();

            }
        } catch (Throwable t) {
            Log.logException(t);
            checkRunning.set(false);
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }
}
