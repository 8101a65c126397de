/*
 * Static helpers used by the screens around login. Login fills the shared AccountSession and hands
 * it to an AccountController. Logout clears the logged-in flag and the session, then finishes
 * every activity through ActivityStack. The start-up steps and contact sync run work on threads of
 * their own, and the notice-bus methods forward to LocalBroadcast.
 */
package com.ralreno.oncon.application;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ralreno.core.util.AppConfig;
import com.ralreno.oncon.R;
import com.ralreno.oncon.app.im.data.ImDataManager;
import com.ralreno.oncon.activity.FragmentMainActivity;
import com.ralreno.oncon.activity.LockPatternActivity;
import com.ralreno.oncon.widget.lockpattern.GestureLockHelper;

import java.util.HashMap;
import java.util.Map;

import unnamed.AccountController;
import unnamed.AccountManager;
import unnamed.AccountSession;
import unnamed.GroupManager2;
import unnamed.LiveManager;
import unnamed.PreferencesManager;
import unnamed.PushUtils;
import unnamed.SkinUpdater;

/**
 * Login and start-up steps shared by the screens, and the in-app notice bus they use.
 */
public class LoginHelper {

    /** Whether an account is logged in on this run of the app. */
    public static boolean isLoggedIn() {
        // Needs both a non-empty session username and the stored flag. prepareLaunch sets the flag
        // and logout clears it, so a saved flag with a reset session still reads as logged out.
        return !TextUtils.isEmpty(AccountSession.getInstance().getUsername())
                && MyApplication.getInstance().mPreferencesMan.isLogined();
    }

    /** The main screen, opened after login. */
    public static Class<?> getMainActivityClass() {
        return FragmentMainActivity.class;
    }

    public static Intent getMainIntent(Context context) {
        return new Intent(context, getMainActivityClass());
    }

    /** Where leaving a chat goes: the main screen. */
    public static Intent getHomeIntent(Context context) {
        return getMainIntent(context);
    }

    /** The login screen named by R.string.login_class. */
    public static Intent getLoginIntent(Context context) {
        try {
            // The class name comes from a string resource; if no such class exists the result is
            // null.
            return new Intent(context, Class.forName(context.getString(R.string.login_class)));
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    public static boolean isMainActivityReady(Activity activity) {
        // A main screen that is already finishing counts as not ready.
        return activity instanceof FragmentMainActivity && !activity.isFinishing();
    }

    /**
     * Logs in with an account name (mobile number) and password, with the device checks (new device,
     * long time no login) when asked; the listener gets the result.
     */
    public static void login(Activity activity, String account, String password, String countryCode, boolean checkDevice,
                             AccountController.LoginListener listener) {
        AccountSession session = AccountSession.getInstance();
        // The session is reset first, so fields from an earlier account never carry into this
        // login.
        session.reset();
        session.setLoginType("0");
        session.setUsername(account);
        session.setPassword(password);
        session.setCountryCode(countryCode);
        AccountController controller = new AccountController(activity);
        // The listener must be set before doLogin, since the controller reports the result to it.
        controller.setLoginListener(listener);
        controller.doLogin(session, true, 30000, "", checkDevice, AccountController.LoginType.Pwd);
    }

    /**
     * After a login from a page: the main screen opens, through the gesture lock when the user chose
     * a gesture and has none saved (the lock then takes a new one); the login page closes.
     */
    public static void handleGestureAfterLogin(Activity activity, boolean useGesture) {
        Intent intent = getMainIntent(activity);
        // Example: useGesture true with an empty saved pattern opens LockPatternActivity, and the
        // "activity" extra names FragmentMainActivity as the screen to open next. With a saved
        // pattern, the main screen opens directly.
        if (useGesture && TextUtils.isEmpty(new GestureLockHelper(activity).getSavedPattern())) {
            intent = new Intent(activity, LockPatternActivity.class).putExtra("activity", getMainActivityClass().getName());
        }
        activity.startActivity(intent);
        // Closing the login page keeps Back from returning to it.
        activity.finish();
    }

    /** Logs out: the session and the logged-in flag are cleared, the screens closed and the login screen opened. */
    public static void logout(Activity activity, Object extra, int tipResId, boolean keepPassword, boolean exit) {
        // The flag is cleared first, so isLoggedIn reads false from here on.
        MyApplication.getInstance().mPreferencesMan.setLogined(false);
        AccountSession.getInstance().reset();
        AccountSession.getInstance().clearLogin();
        AppConfig.loggedIn = false;
        LiveManager.release();
        // Passing null finishes every tracked activity, the caller included.
        MyApplication.getInstance().mActivityManager.finishAllExcept(null);
        if (!exit) {
            Intent intent = getLoginIntent(activity);
            // The login screen is started as a new task, while the calling activity is itself
            // being finished.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }

    /** Puts back the settings saved before an offline login. */
    public static void restoreSettings(HashMap settings) {
        SharedPreferences.Editor edit = MyApplication.getInstance()
                .getSharedPreferences(PreferencesManager.PREF_FILE_NAME, Context.MODE_PRIVATE).edit();
        // Each key and value is stored through String.valueOf, so a null value is saved as the
        // text "null".
        for (Object o : settings.entrySet()) {
            Map.Entry e = (Map.Entry) o;
            edit.putString(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
        }
        // commit writes synchronously, so the settings are on disk when this method returns.
        edit.commit();
    }

    // Start-up steps, run before the main screen opens.

    public static void prepareLaunch() {
        MyApplication.getInstance().mPreferencesMan.setLogined(true);
    }

    public static void loadConfigs() {
        SkinUpdater.startSkinUpdateThread(false);
    }

    public static void loadFriends() {
    }

    /** The user's groups, then the group types; the create-group prompt may follow. */
    public static void loadGroups() {
        ImDataManager.getInstance().reloadGroups();
        GroupManager2 groupManager = new GroupManager2(MyApplication.getInstance());
        groupManager.refreshGroupTypeList();
        groupManager.showCreatePrompt();
    }

    public static void loadMenus() {
    }

    public static void loadWorkbench() {
    }

    public static void loadNotices() {
        PushUtils.refreshPushState(MyApplication.getInstance());
    }

    public static void initSession() {
        prepareLaunch();
    }

    public static void initSettings() {
        loadConfigs();
    }

    /** The friends, then the enterprise contacts synced as after any login. */
    public static void initContacts() {
        loadFriends();
        AccountSession session = AccountSession.getInstance();
        // Mobile set and sync time "0": a full sync. Mobile set with another sync time: a check.
        // No mobile: nothing. Both sync paths end in startContactSync(false, false); the full one
        // also writes sync time "0" first.
        if (!TextUtils.isEmpty(session.getMobile()) && "0".equals(session.getSyncTime())) {
            startFullContactSync();
        } else if (!TextUtils.isEmpty(session.getMobile())) {
            checkContactSync(false, false);
        }
    }

    /** Connects to the chat server as the logged-in user. */
    public static void initMessages() {
        // Connects to chat, refreshes the push state, then loads the groups on a new thread so
        // this method returns at once.
        AccountManager.getInstance().login();
        loadNotices();
        new Thread(LoginHelper::loadGroups).start();
    }

    public static void initServices() {
    }

    /** The first-use guide; the app has none to show. */
    public static void startGuide() {
    }

    /** Asks the app centre to read its data again. */
    public static void refreshAppCenter() {
        // This action is what the app-centre screens listen for; TeamManager and
        // PersonAppCenterLoader send it through here.
        sendBroadcast(new Intent("ONCON_MYAPP_CHANGEED"));
    }

    // Contact sync.

    /** Uploads the phone book to match registered users (once a day). */
    public static void syncPersonalContacts() {
        // The controller is built and run on the main looper, whatever thread calls this.
        new Handler(Looper.getMainLooper()).post(() -> new AccountController(MyApplication.getInstance()).checkContactsSync());
    }

    /** Syncs the enterprise contacts from scratch. */
    public static void startFullContactSync() {
        AccountSession.getInstance().setSyncTime("0");
        startContactSync(false, false);
    }

    public static void checkContactSync(boolean notify, boolean force) {
        startContactSync(notify, force);
    }

    /** Checks the contact servers for changes and downloads them into the local database. */
    public static void startContactSync(final boolean notify, boolean force) {
        final Context context = MyApplication.getInstance();
        // The server check runs on a new thread. Only a callback status of "0" leads to the
        // download, which receives the server's secret key and directory; any other status does
        // nothing.
        new Thread(() -> AccountController.syncContactsServer(context, (status, time, size, dir, secretKey) -> {
            if ("0".equals(status)) {
                // The username is read when the callback runs, not when the sync was started.
                AccountController.syncContacts(context, AccountSession.getInstance().getUsername(), secretKey, dir, notify);
            }
        }, notify)).start();
    }

    // The in-app notice bus.

    /** Sends an in-app notice on the local bus. */
    public static void sendBroadcast(Intent intent) {
        LocalBroadcast.send(intent);
    }

    public static void registerLocalReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // Receivers get notices on the main thread, through LocalBroadcast.
        LocalBroadcast.register(receiver, filter);
    }

    public static void unregisterLocalReceiver(Context context, BroadcastReceiver receiver) {
        LocalBroadcast.unregister(receiver);
    }

    /** Back on the main screen: the app goes to the background instead of closing. */
    public static void handleBackKey(Activity activity) {
        // Moves the whole task to the background, whichever activity is at its root.
        activity.moveTaskToBack(true);
    }
}
