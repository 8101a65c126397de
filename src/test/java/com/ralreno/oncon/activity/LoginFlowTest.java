/*
 * Drives the login flows end to end under Robolectric against a BackendServer started for each
 * test, with AppConfig pointed at its URL. Each test starts from a reset AccountSession and one
 * seeded account whose work number is W001. Activities are built and clicked directly, and
 * Await.until polls until asynchronous results show up as toasts, started intents or entries in
 * the shared results list. The login and loading callbacks append their codes to results, so
 * assertions check the order and count of callbacks. tearDown stops the server and restores the
 * static AppConfig.LOGIN_CHECK flag, which one test turns off.
 */
package com.ralreno.oncon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.ralreno.backend.AccountsBackend;
import com.ralreno.backend.BackendServer;
import com.ralreno.core.util.AppConfig;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.LoginHelper;
import com.ralreno.oncon.application.LoginStatus;
import com.ralreno.oncon.application.MyApplication;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import unnamed.AccountController;
import unnamed.AccountSession;
import unnamed.AccountStore;
import unnamed.Await;

@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    /**
     * Created in setUp and stopped in tearDown; some tests also stop it part way through so that
     * the following logins take the offline path.
     */
    private BackendServer backend;
    /**
     * The one account seeded in setUp; tests add to its checkTypes so that a login stops for a
     * second factor before it completes.
     */
    private AccountsBackend.Account account;
    /**
     * Codes reported by login and loading callbacks, in arrival order; tests compare its size to
     * show that a callback did or did not fire.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start(0);
        // The app is pointed at the address the started server reports, so every request in the
        // test reaches this server.
        AppConfig.setServerUrl(backend.url());
        // Resetting the singleton session keeps a user logged in by an earlier test out of this
        // test's assertions.
        AccountSession.getInstance().reset();
        // Username and mobile are the same number, which is why later asserts expect that number
        // as the session username even after a work-number login.
        account = backend.accounts.addAccount("13800000001", "13800000001", "secret1");
        account.workNo = "W001";
    }

    @After
    public void tearDown() {
        backend.stop();
        // LOGIN_CHECK is static and one test sets it to false; restoring it here keeps later tests
        // on the default path.
        AppConfig.LOGIN_CHECK = true;
    }

    @Test
    public void startOpensLoginAndWorkNumberLoginReachesMainScreen() throws Exception {
        // Two members of one enterprise are seeded so that the contact sync after login has the
        // second member's mobile to store on the device.
        backend.accounts.addEnterpriseMember("E100", "7", "Alice", "13800000001");
        backend.accounts.addEnterpriseMember("E100", "8", "Bob", "13900000008");
        // LoadingActivity is built only to capture the intent it starts; the login screen is then
        // built from that intent so it gets the same extras.
        Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        Intent next = shadowOf(loading).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();

        // Clicking with empty fields is refused locally with a toast, which is read at once
        // without waiting.
        login.findViewById(R.id.login_btn).performClick();
        assertEquals("Please enter the work number", ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.workno_et)).setText("W001");
        ((EditText) login.findViewById(R.id.workno_pwd_et)).setText("wrong");
        login.findViewById(R.id.login_btn).performClick();
        // The wrong-password answer comes from the server asynchronously, so the toast is polled
        // for instead of read immediately.
        Await.until(() -> "wrong account or password".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) login.findViewById(R.id.workno_pwd_et)).setText("secret1");
        login.findViewById(R.id.login_btn).performClick();
        // The login screen finishing marks success; only then are the started activity, session,
        // stored account list and logged-in flag checked.
        Await.until(login::isFinishing);
        assertEquals(FragmentMainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("13800000001", AccountSession.getInstance().getUsername());
        assertEquals("13800000001", new AccountStore().getAccounts().get(0).getUsername());
        assertTrue(LoginHelper.isLoggedIn());
        // The enterprise contacts are synced to the device.
        Await.until(() -> !new unnamed.MemberDao("13800000001").findByMobile("13900000008").isEmpty());
    }

    @Test
    public void offlineLoginTakesTheStoredPasswordUnlessThePasswordWasRefused() {
        // A plain Activity is enough as the host, because LoginHelper.login reports its outcome
        // through the callback that fills results.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        login(activity, "secret1", false);
        // The first login runs online and reports "0", leaving a stored password for the offline
        // attempts that follow.
        Await.until(() -> results.contains("0"));
        // With the server stopped, every following login here takes the offline path.
        backend.stop();
        login(activity, "not-my-password", false);
        Await.until(() -> results.size() == 2);
        // Offline, a password that differs from the stored one reports "-2" as the second result.
        assertEquals("-2", results.get(1));
        login(activity, "secret1", false);
        // Offline, the stored password reports "-1", which differs from the online "0".
        Await.until(() -> results.contains("-1"));

        // Once the password is marked as refused, an offline login reports nothing: settle gives
        // callbacks about a second, and the count must still be three.
        LoginStatus.getInstance().setPwdError(true);
        login(activity, "secret1", false);
        settle();
        assertEquals(3, results.size());
    }

    @Test
    public void offlineWorkNumberLoginGoesOnAsTheStoredAccount() {
        // The online work-number login is awaited to the end so the account is stored before the
        // offline attempts.
        Await.until(workNumberLogin("secret1")::isFinishing);
        backend.stop();
        LoginActivity wrong = workNumberLogin("not-my-password");
        // Offline, a wrong password gives the network toast and the screen stays open.
        Await.until(() -> "The network is not available".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(wrong.isFinishing());
        // With the stored password the offline work-number login finishes, and the session holds
        // the account's username, not the work number.
        Await.until(workNumberLogin("secret1")::isFinishing);
        assertEquals("13800000001", AccountSession.getInstance().getUsername());
    }

    /**
     * Builds a fresh login screen, fills the work-number fields and clicks login; the click only
     * starts the request, so callers wait for the result.
     */
    private LoginActivity workNumberLogin(String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.workno_et)).setText("W001");
        ((EditText) login.findViewById(R.id.workno_pwd_et)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        return login;
    }

    @Test
    public void secondFactorAsksForAnSmsCodeAndOpensTheVerifyStep() {
        // Check type "1" on the account makes the login stop at a dialog offering an SMS code.
        account.checkTypes.add("1");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        login(activity, "secret1", false);
        Await.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // While the dialog is up, the login callback has not fired, so results is still empty.
        assertTrue(results.isEmpty());

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Await.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent verify = shadowOf(activity).getNextStartedActivity();
        assertEquals(BaseRegisterActivity2.class.getName(), verify.getComponent().getClassName());
        // The verify step receives EntryFrom.Login's ordinal under FROM_KEY, which tells it which
        // flow it is serving.
        assertEquals(AccountController.EntryFrom.Login.ordinal(), verify.getIntExtra(AccountController.FROM_KEY, -1));

        // The code the user got logs in from the verify step.
        BaseRegisterActivity2 step = Robolectric.buildActivity(BaseRegisterActivity2.class, verify).setup().get();
        ((EditText) step.findViewById(R.id.verifycode_ET)).setText(backend.accounts.lastVerifyCode("13800000001"));
        step.findViewById(R.id.next).performClick();
        Await.until(step::isFinishing);
        assertEquals(FragmentMainActivity.class.getName(), shadowOf(step).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void workNumberLoginAsksForTheSecondFactorSetOnTheAccount() {
        account.checkTypes.add("1");
        // Same second factor, but entered through a work number, so the mobile has to be found
        // from the account.
        LoginActivity login = workNumberLogin("secret1");
        Await.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertFalse(login.isFinishing());

        // the code goes to the account's mobile, and logs in as the account
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Await.until(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent verify = shadowOf(login).getNextStartedActivity();
        // The mobile extra carries the account's number into the verify step although only the
        // work number was typed.
        assertEquals("13800000001", verify.getStringExtra("mobile"));
        BaseRegisterActivity2 step = Robolectric.buildActivity(BaseRegisterActivity2.class, verify).setup().get();
        ((EditText) step.findViewById(R.id.verifycode_ET)).setText(backend.accounts.lastVerifyCode("13800000001"));
        step.findViewById(R.id.next).performClick();
        Await.until(step::isFinishing);
        assertEquals("13800000001", AccountSession.getInstance().getUsername());
    }

    @Test
    public void newDeviceAndLongUnverifiedLoginsAskForVerification() {
        // With LOGIN_CHECK off and checkDevice true, the login stops at a dialog whose message
        // mentions a new device instead of reporting a code.
        AppConfig.LOGIN_CHECK = false;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        login(activity, "secret1", true);
        Await.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("new device"));
        assertTrue(results.isEmpty());

        AccountController controller = new AccountController(activity);
        // needsReverify takes a timestamp string: a time in 2000 requires verification, while
        // DateUtil.now() does not.
        assertTrue(controller.needsReverify("2000-01-01 00:00:00"));
        assertFalse(controller.needsReverify(com.ralreno.core.util.DateUtil.now()));
    }

    @Test
    public void oneKeyLoginSendsTheSmsAndLogsInWithTheAccountItNames() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The device is marked SMS capable before the controller starts, since the one-key path
        // sends an SMS from the device.
        shadowOf(activity.getSystemService(TelephonyManager.class)).setIsSmsCapable(true);
        AccountController controller = new AccountController(activity);
        controller.setLoginListener((code, msg, session) -> results.add(code));
        // Both the login listener and the loading-task callback append to results, so the "0"
        // awaited below may come from either.
        controller.startLoadingTask(AccountSession.getInstance(), true, false, (status, msg, session) -> results.add(status));

        Await.until(() -> shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams() != null);
        ShadowSmsManager.TextSmsParams sms = shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals(AccountsBackend.SP_NUMBER, sms.getDestinationAddress());
        // The backend is told that the SMS from that mobile reached the number the app used, which
        // lets it pick the account to log in.
        backend.accounts.receiveSms("13800000001", sms.getDestinationAddress());

        Await.until(() -> results.contains("0"));
        assertEquals("0", results.get(0));
        assertEquals("13800000001", AccountSession.getInstance().getUsername());
    }

    private void login(Activity activity, String password, boolean checkDevice) {
        // Always logs in as the seeded account with "0086" and the given password; every reported
        // code is appended to results.
        LoginHelper.login(activity, "13800000001", password, "0086", checkDevice, (code, msg, session) -> results.add(code));
    }

    /**
     * Used where a test must show that no callback arrives: it idles the main looper twenty times
     * with 50 ms pauses, about a second in all, and asserts nothing itself.
     */
    private static void settle() {
        for (int i = 0; i < 20; i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupted sleep becomes an unchecked exception, so the test fails instead
                // of cutting the wait short without notice.
                throw new IllegalStateException(e);
            }
        }
    }
}
