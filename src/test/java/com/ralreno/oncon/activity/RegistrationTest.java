/*
 * Runs registration, password reset, code login, QR confirmation and username registration under
 * Robolectric against a BackendServer started for each test. Most tests go through verifyStep,
 * which builds BaseRegisterActivity2 from an intent whose FROM_KEY extra selects the flow, has the
 * backend send a code and types it back. awaitStarted then polls for the activity the step starts
 * next. The backend's stored accounts are read at the end to show that passwords and nicknames
 * changed on the server.
 */
package com.ralreno.oncon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.ralreno.backend.BackendServer;
import com.ralreno.core.util.AppConfig;
import com.ralreno.oncon.R;
import com.ralreno.oncon.app.user.QrcodeLoginConfirmActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import unnamed.AccountController;
import unnamed.AccountSession;
import unnamed.Await;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start(0);
        AppConfig.setServerUrl(backend.url());
        // Resetting the session keeps a login from an earlier test from affecting the flow under
        // test.
        AccountSession.getInstance().reset();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void registerByCodeThenSetPasswordLogsInToTheMainScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The register link starts the verify step; that started intent is handed to verifyStep so
        // the step opens with its extras.
        login.findViewById(R.id.register_TV).performClick();
        BaseRegisterActivity2 step2 = verifyStep(shadowOf(login).getNextStartedActivity(), "13900000009");

        Intent next = awaitStarted(step2);
        assertEquals(RegisterPasswordActivity.class.getName(), next.getComponent().getClassName());
        // For this new number, the password page receives "0" under USER_REG_STATUS_KEY.
        assertEquals("0", next.getStringExtra(AccountController.USER_REG_STATUS_KEY));
        RegisterPasswordActivity step3 = Robolectric.buildActivity(RegisterPasswordActivity.class, next).setup().get();
        ((EditText) step3.findViewById(R.id.nickname_ET)).setText("Nine");
        // The password fields are views exposed by the page, and their editText is filled
        // directly.
        step3.newPasswordView.editText.setText("newpass9");
        step3.confirmPasswordView.editText.setText("newpass8");
        step3.findViewById(R.id.next).performClick();
        // Passwords that differ are refused locally with a toast, read without waiting.
        assertEquals("The two passwords differ", ShadowToast.getTextOfLatestToast());

        step3.confirmPasswordView.editText.setText("newpass9");
        step3.findViewById(R.id.next).performClick();
        assertEquals(FragmentMainActivity.class.getName(), awaitStarted(step3).getComponent().getClassName());
        // Both the password and the nickname are read back from the backend, proving that the page
        // sent them.
        assertEquals("newpass9", backend.accounts.getAccount("13900000009").password);
        assertEquals("Nine", backend.accounts.getAccount("13900000009").nickname);
    }

    @Test
    public void forgottenPasswordIsReplacedAfterTheCode() {
        backend.accounts.addAccount("13900000001", "13900000001", "oldpass1");
        // Only FROM_KEY is set, so the intent has no component; verifyStep allows that because
        // Robolectric builds the activity class named there.
        Intent intent = new Intent().putExtra(AccountController.FROM_KEY, AccountController.EntryFrom.Forget_Password.ordinal());
        Intent next = awaitStarted(verifyStep(intent, "13900000001"));
        RegisterPasswordActivity page = Robolectric.buildActivity(RegisterPasswordActivity.class, next).setup().get();
        page.newPasswordView.editText.setText("fresh123");
        page.confirmPasswordView.editText.setText("fresh123");
        page.findViewById(R.id.next).performClick();
        assertEquals(FragmentMainActivity.class.getName(), awaitStarted(page).getComponent().getClassName());
        assertEquals("fresh123", backend.accounts.getAccount("13900000001").password);
    }

    @Test
    public void codeLoginOfARegisteredNumberReachesTheMainScreen() {
        backend.accounts.addAccount("13900000002", "13900000002", "pass0002");
        Intent intent = new Intent().putExtra(AccountController.FROM_KEY, AccountController.EntryFrom.Login_by_VerifyCode.ordinal());
        BaseRegisterActivity2 step = verifyStep(intent, "13900000002");
        assertEquals(FragmentMainActivity.class.getName(), awaitStarted(step).getComponent().getClassName());
        // After a code login, the session holds the account's stored password although the user
        // never typed it.
        assertEquals("pass0002", AccountSession.getInstance().getPassword());
    }

    @Test
    public void qrCodeLoginIsConfirmedAfterTheCode() {
        backend.accounts.addAccount("13900000003", "13900000003", "pass0003");
        // qrcodeID carries the scan ticket through the verify step, and the confirm page receives
        // the same value.
        Intent intent = new Intent().putExtra(AccountController.FROM_KEY, AccountController.EntryFrom.Scan_Login.ordinal())
                .putExtra("qrcodeID", "ticket-1");
        Intent confirm = awaitStarted(verifyStep(intent, "13900000003"));
        assertEquals("ticket-1", confirm.getStringExtra("qrcodeID"));

        // The confirm page needs a logged-in session, so the username and the backend's session
        // token for the account are set before the page is built.
        AccountSession.getInstance().setUsername("13900000003");
        AccountSession.getInstance().setAuthToken(backend.accounts.getAccount("13900000003").sessionToken);
        QrcodeLoginConfirmActivity page = Robolectric.buildActivity(QrcodeLoginConfirmActivity.class, confirm).setup().get();
        page.findViewById(R.id.confirm_BTN).performClick();
        Await.until(page::isFinishing);
    }

    @Test
    public void usernameRegistrationChecksTheNameAndKeepsTheWholePassword() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AccountController controller = new AccountController(activity);
        // "Bob_01" and "bob_01" differ only in case, so the first call shows that an uppercase
        // letter fails the name check; idling the looper lets the toast post.
        controller.registerNewAccount("Bob_01", "pass,word");
        ShadowLooper.idleMainLooper();
        assertEquals("account or mobile is not valid", ShadowToast.getTextOfLatestToast());
        // A four-character password fails the six-character minimum even though the name is valid.
        controller.registerNewAccount("bob_01", "pass");
        ShadowLooper.idleMainLooper();
        assertEquals("password must have at least 6 characters", ShadowToast.getTextOfLatestToast());

        controller.registerNewAccount("bob_01", "pass,word");
        Intent login = awaitStarted(activity);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("bob_01", login.getStringExtra("username"));
        // The comma in the password survives: the full string reaches the login screen, and the
        // account exists on the backend.
        assertEquals("pass,word", login.getStringExtra("password"));
        assertNotNull(backend.accounts.getAccount("bob_01"));
    }

    /** Opens the verify step for the number, has the code sent and enters it. */
    private BaseRegisterActivity2 verifyStep(Intent intent, String mobile) {
        // An intent built by hand has no component and is accepted; any other intent must target
        // the verify step.
        assertEquals(BaseRegisterActivity2.class.getName(),
                intent.getComponent() == null ? BaseRegisterActivity2.class.getName() : intent.getComponent().getClassName());
        BaseRegisterActivity2 step = Robolectric.buildActivity(BaseRegisterActivity2.class, intent).setup().get();
        ((EditText) step.findViewById(R.id.mobile_ET)).setText(mobile);
        step.findViewById(R.id.sendcode_TV).performClick();
        // The code is sent asynchronously, so the backend is polled until it has recorded one for
        // this mobile.
        Await.until(() -> backend.accounts.lastVerifyCode(mobile) != null);
        ((EditText) step.findViewById(R.id.verifycode_ET)).setText(backend.accounts.lastVerifyCode(mobile));
        step.findViewById(R.id.next).performClick();
        return step;
    }

    /**
     * Polls with peekNextStartedActivity so the intent stays queued until it exists, then removes
     * it with getNextStartedActivity.
     */
    private static Intent awaitStarted(Activity activity) {
        Await.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }
}
