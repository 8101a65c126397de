/*
 * Robolectric tests that drive the account screens and AccountController against a local
 * BackendServer, then check the effect on both sides: fields of the backend's account record and
 * the client's AccountSession or preferences. Every test starts from a real, completed login made
 * in setUp and gets a fresh server that tearDown stops. Screen work is asynchronous, so tests poll
 * with Await.until, or with settle when the expected outcome is that nothing changes. The helpers
 * choose, names and settle serve single tests, and PhoneBook stands in for the device's contacts
 * provider.
 */
package com.ralreno.oncon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Menu;
import android.widget.EditText;

import com.ralreno.backend.AccountsBackend;
import com.ralreno.backend.BackendServer;
import com.ralreno.core.util.AppConfig;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.LoginHelper;
import com.ralreno.oncon.application.MyApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import unnamed.AccountController;
import unnamed.AccountSession;
import unnamed.ApiResponse;
import unnamed.Await;
import unnamed.DatabaseManager;

/**
 * Each test begins with the session of the account added in setUp already logged in, so requests
 * carry that account's token.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Per-test server; tests read and change its accounts store directly to set up server-side
     * state and to check what the app's requests did.
     */
    private BackendServer backend;
    /**
     * Live backend record for the logged-in number; tests read its password, labels and head
     * fields after actions, and overwrite head fields to simulate server changes.
     */
    private AccountsBackend.Account account;
    /**
     * Plain Activity used as the context for login and the controller, and as the recorder of
     * activities they start.
     */
    private Activity activity;
    private AccountController controller;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; url() then gives the real address, which
        // AppConfig hands to every app request.
        backend = BackendServer.start(0);
        AppConfig.setServerUrl(backend.url());
        // Username and mobile are the same number, which later tests use as the key for files,
        // databases and backend lookups.
        account = backend.accounts.addAccount("13800000001", "13800000001", "secret1");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> results = new ArrayList<>();
        // Login reports through a callback that may run later, so result codes are collected into
        // a list instead of returned.
        LoginHelper.login(activity, "13800000001", "secret1", "0086", false, (code, msg, session) -> results.add(code));
        // Blocks until code "0" arrives, which these tests treat as success; without it the
        // controller and screens would run with no session.
        Await.until(() -> results.contains("0"));
        controller = new AccountController(activity);
    }

    @After
    public void tearDown() {
        // Stopping the server releases its port and state, so the next test's start(0) begins
        // empty.
        backend.stop();
    }

    @Test
    public void passwordIsChangedAndItsExpiryPromptDeferred() {
        UpdPasswordActivity page = Robolectric.buildActivity(UpdPasswordActivity.class).setup().get();
        ((EditText) page.findViewById(R.id.oldpwd_ET)).setText("secret1");
        ((EditText) page.findViewById(R.id.newpwd_ET)).setText("secret2");
        ((EditText) page.findViewById(R.id.confirmpwd_ET)).setText("secret2");
        // The click submits the form; the screen finishing is the only signal the test waits on
        // that the change was accepted.
        page.findViewById(R.id.next).performClick();
        Await.until(page::isFinishing);
        assertEquals("secret2", account.password);
        // The session copy must change too, or later requests would still use the old password.
        assertEquals("secret2", AccountSession.getInstance().getPassword());

        controller.showPwdExpiredDialog();
        // The negative button defers the expiry prompt instead of opening the change screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Whole days until the next prompt; integer division truncates, so the assertion holds for
        // any time at least 6 and under 7 days ahead.
        long days = (MyApplication.getInstance().mPreferencesMan.getNextChangePwdPromptTime() - System.currentTimeMillis()) / 86400000L;
        assertEquals(6, days);
        controller.showPwdExpiredDialog();
        // The positive button opens UpdPasswordActivity from the activity the controller was built
        // with.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(UpdPasswordActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tagsAreAddedAndRemoved() {
        ShowTagActivity tags = Robolectric.buildActivity(ShowTagActivity.class).setup().get();
        ((EditText) tags.findViewById(R.id.tag_ET)).setText("golf");
        tags.findViewById(R.id.addtag_BTN).performClick();
        // Adding a tag finishes the screen once the backend has stored it.
        Await.until(tags::isFinishing);
        assertEquals("golf", account.labels);

        // A freshly built screen, so deleting works on the labels loaded from the session after
        // the add.
        ShowTagActivity again = Robolectric.buildActivity(ShowTagActivity.class).setup().get();
        again.findViewById(R.id.deltag_BTN).performClick();
        // Waits on the session instead of the screen, since the session is what must end up empty.
        Await.until(() -> "".equals(AccountSession.getInstance().getLabels()));
        assertEquals("", account.labels);
    }

    @Test
    public void headPictureIsUploadedAndOnlyARealDownloadIsRecorded() {
        // A tiny bitmap is enough to exercise the upload path.
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        controller.updateHeadBitmap("13800000001", picture);
        // The upload runs in the background; the backend sets headUrl only when it stores the
        // picture.
        Await.until(() -> account.headUrl != null);
        File head = AccountController.headImageFile("13800000001", "1");
        // Deleting the local file first means the exists check can only pass if downloadHeadPic
        // wrote it again.
        head.delete();
        // The assertions right after this call show it completes the download before returning.
        controller.downloadHeadPic(AccountSession.getInstance(), "1");
        assertTrue(head.exists());
        // A successful download records the server's head timestamp in the session.
        assertEquals(account.headTimestamp, AccountSession.getInstance().getHeadTimestamp());

        String recorded = account.headTimestamp;
        account.headTimestamp = "later";
        // The server now reports a newer timestamp but a picture URL that cannot be fetched.
        account.headUrl = backend.url() + "/files/missing.png";
        controller.downloadHeadPic(AccountSession.getInstance(), "1");
        // The session keeps the old timestamp, so a failed download is never recorded as current.
        assertEquals(recorded, AccountSession.getInstance().getHeadTimestamp());

        // a failed upload is retried from its dialog for the same account
        controller.updateHeadBitmap("13800000009", picture);
        Await.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The account is created only after the failure, so the retry from the dialog can succeed.
        AccountsBackend.Account other = backend.accounts.addAccount("13800000009", "13800000009", "secret9");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Await.until(() -> other.headUrl != null);
    }

    @Test
    public void unregisterSendsACodeAndDeletesTheAccount() {
        controller.showUnregisterDialog("0086", "13800000001");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming requests a verification code, then starts the verification screen.
        Await.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent verify = shadowOf(activity).getNextStartedActivity();
        // The extra under FROM_KEY carries the ordinal of EntryFrom.Unregister; the default of -1
        // makes a missing extra fail the test.
        assertEquals(AccountController.EntryFrom.Unregister.ordinal(), verify.getIntExtra(AccountController.FROM_KEY, -1));

        // The verification screen is built from the same intent, so it runs in unregister mode.
        BaseRegisterActivity2 step = Robolectric.buildActivity(BaseRegisterActivity2.class, verify).setup().get();
        ((EditText) step.findViewById(R.id.verifycode_ET)).setText(backend.accounts.lastVerifyCode("13800000001"));
        step.findViewById(R.id.next).performClick();
        // A correct code deletes the account on the server, then opens LoginActivity and ends the
        // local login.
        Await.until(() -> backend.accounts.getAccount("13800000001") == null);
        Await.until(() -> shadowOf(step).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(step).getNextStartedActivity().getComponent().getClassName());
        assertFalse(LoginHelper.isLoggedIn());
    }

    @Test
    public void loginElsewhereOpensTheTokenInvalidScreenAndWebPagesOpenWithTheirExtras() {
        // The account logs in on another device; this one's next request with its token is refused.
        assertTrue(new unnamed.BaseApi(activity).send("login", "username", "13800000001", "password", "secret1").isSuccess());
        // Any request with the old token now exercises the refusal; adding a tag is one such
        // request.
        ShowTagActivity tags = Robolectric.buildActivity(ShowTagActivity.class).setup().get();
        ((EditText) tags.findViewById(R.id.tag_ET)).setText("golf");
        tags.findViewById(R.id.addtag_BTN).performClick();
        // The invalid-token screen is started from the application context, not from the tag
        // screen.
        Await.until(() -> shadowOf(MyApplication.getInstance()).peekNextStartedActivity() != null);
        Intent invalid = shadowOf(MyApplication.getInstance()).getNextStartedActivity();
        assertEquals(SessionTokenInvalidDialogActivity.class.getName(), invalid.getComponent().getClassName());
        // Building the screen with the intent it was started with shows its dialog.
        Robolectric.buildActivity(SessionTokenInvalidDialogActivity.class, invalid).setup();
        assertEquals("Your account logged in on another device", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The refused request left the labels unchanged.
        assertEquals("", account.labels);

        // The invite page's URL is the server address plus /web/invitemember with the enter code
        // as a query value.
        AccountController.openInviteMemberWeb(activity, "E100");
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(backend.url() + "/web/invitemember?enter_code=E100", web.getStringExtra("url"));
        assertEquals("Invite members", web.getStringExtra("title"));
    }

    @Test
    public void mainMenuOpensTheUsersOwnScreensTeamPagesAndUnregister() {
        // The enter code must be stored before the screen is built, because the team items read it
        // into their URLs and extras.
        MyApplication.getInstance().mPreferencesMan.setEnterCode("E100");
        FragmentMainActivity main = Robolectric.buildActivity(FragmentMainActivity.class).setup().get();
        // RoboMenu lets the test fill and select options items without an action bar.
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        assertEquals(SelfInfoActivity.class.getName(), choose(main, menu, R.string.self_info).getComponent().getClassName());
        assertEquals(ShowTagActivity.class.getName(), choose(main, menu, R.string.tag).getComponent().getClassName());
        assertEquals(UpdPasswordActivity.class.getName(), choose(main, menu, R.string.my_modifypwd).getComponent().getClassName());
        assertTrue(choose(main, menu, R.string.app_team_createteam).getStringExtra("url").endsWith("/web/createteam"));
        assertTrue(choose(main, menu, R.string.app_team_jointeam).getStringExtra("url").endsWith("/web/jointeam"));
        assertEquals("E100", choose(main, menu, R.string.now_manage_team).getStringExtra("manageentercode"));
        assertTrue(choose(main, menu, R.string.app_team_invite_code).getStringExtra("url").endsWith("/web/invitecode"));
        assertTrue(choose(main, menu, R.string.app_team_invitemember).getStringExtra("url")
                .endsWith("/web/invitemember?enter_code=E100"));

        // The unregister item starts no screen, so choose returns null; it shows a confirmation
        // dialog instead.
        assertNull(choose(main, menu, R.string.unregister_message_confirm_1));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Await.until(() -> shadowOf(main).peekNextStartedActivity() != null);
        // After confirming, the verification screen receives the logged-in mobile.
        assertEquals("13800000001", shadowOf(main).getNextStartedActivity().getStringExtra("mobile"));
    }

    /** Selects the menu item with the title and returns the screen it started. */
    private static Intent choose(Activity main, Menu menu, int title) {
        // Matches items by their displayed title against the resolved string; the first match
        // wins.
        for (int i = 0; i < menu.size(); i++) {
            if (main.getString(title).equals(menu.getItem(i).getTitle().toString())) {
                main.onOptionsItemSelected(menu.getItem(i));
                // getNextStartedActivity removes the intent it returns, so each call sees only
                // what this item started.
                return shadowOf(main).getNextStartedActivity();
            }
        }
        // Fails the test by naming the missing title instead of returning null, which callers
        // would confuse with "no screen started".
        throw new AssertionError("no menu item " + main.getString(title));
    }

    @Test
    public void loginPictureIsDownloadedAndRemembered() throws Exception {
        // Registers a background picture with its file name, three bytes of content and a jump
        // URL.
        backend.accounts.addLoadingBackground("bg1.png", new byte[]{1, 2, 3}, "http://127.0.0.1/jump");
        // The stored fetch time is reset to 0 before refreshing.
        MyApplication.getInstance().mPreferencesMan.setBgLastTime(0);
        // The checks that follow do not wait, so the refresh must finish its download before
        // returning.
        controller.refreshLoadingBackground();
        assertTrue(new File(controller.getPicFolder(), "bg1.png").exists());
        assertEquals("bg1.png", MyApplication.getInstance().mPreferencesMan.getBgFileName());
        assertEquals("http://127.0.0.1/jump", MyApplication.getInstance().mPreferencesMan.getJumpUrl());
    }

    @Test
    public void phoneBookIsMatchedAndAFailedMatchIsRetried() {
        // Without this permission the contacts step would not read the phone book.
        shadowOf(MyApplication.getInstance()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Registers PhoneBook under the system contacts authority, so contact queries return its
        // single row.
        Robolectric.setupContentProvider(PhoneBook.class, "com.android.contacts");
        controller.checkContactsSync();
        // Waits until the stored sync info ends with a comma and the logged-in number.
        Await.until(() -> MyApplication.getInstance().mPreferencesMan.getLocalContactSyncInfo().endsWith(",13800000001"));

        MyApplication.getInstance().mPreferencesMan.setLocalContactSyncInfo("");
        // With the server stopped the match request fails.
        backend.stop();
        controller.checkContactsSync();
        // A failure leaves nothing observable to wait for, so the test just lets background work
        // run for a while.
        settle();
        // The sync info stays empty after a failed match, so the next check runs the match again.
        assertEquals("", MyApplication.getInstance().mPreferencesMan.getLocalContactSyncInfo());
    }

    @Test
    public void thirdPartyAccountIsBoundAndLoggedIn() {
        List<String> results = new ArrayList<>();
        controller.setLoginListener((code, msg, session) -> results.add(code));
        // The bind runs off the main thread; as a daemon it cannot keep the JVM alive if it never
        // returns.
        Thread bind = new Thread(() -> controller.bindWeiboAccount("13800000001", new ApiResponse()));
        bind.setDaemon(true);
        bind.start();
        // Success is reported through the login listener set just before.
        Await.until(() -> results.contains("0"));
    }

    @Test
    public void enterpriseContactsAreSyncedIntoTheLocalDatabase() throws Exception {
        backend.accounts.addEnterpriseMember("E100", "7", "Alice", "13800000001");
        backend.accounts.addEnterpriseMember("E100", "8", "Bob", "13900000008");
        // The third member shares a mobile with the first but belongs to another enterprise.
        backend.accounts.addEnterpriseMember("E200", "9", "Carol", "13800000001");
        LoginHelper.startFullContactSync();
        // All three rows reach the local database, none merged by mobile; ordering by empid gives
        // 7, 8, 9.
        Await.until(() -> names().size() == 3);
        assertEquals(List.of("Alice:13800000001", "Bob:13900000008", "Carol:13800000001"), names());
    }

    /**
     * Reads the member table from the logged-in number's database as "name:mobile" strings ordered
     * by empid.
     */
    private static List<String> names() {
        List<String> names = new ArrayList<>();
        // try-with-resources closes the cursor even when a read throws.
        try (Cursor c = DatabaseManager.getInstance().getDatabase("13800000001")
                .rawQuery("select name, mobile from member order by empid", null)) {
            while (c.moveToNext()) {
                names.add(c.getString(0) + ":" + c.getString(1));
            }
        }
        return names;
    }

    /**
     * Twenty rounds of idling the main looper and sleeping 50 ms, about one second, for work whose
     * completion has no visible sign.
     */
    private static void settle() {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt is rethrown unchecked so the helper needs no throws clause.
                throw new IllegalStateException(e);
            }
        }
    }

    /** The device's phone book with one contact. */
    public static class PhoneBook extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // MatrixCursor takes the caller's projection as column names; the row has two values,
            // so any projection without exactly two columns makes addRow throw.
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[]{"Carol", "13900000007"});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            // No MIME types and no writes: the provider only answers queries, so the rest return
            // null or 0.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
