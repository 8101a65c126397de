/*
 * Drives the Weex login, pay and share modules the way a page script would: each call goes through
 * WXSDKEngine's module registry to the Weex instance of a WeexActivity opened on a login script,
 * while a BackendServer started for each test supplies accounts, balances and records. Every
 * module answer comes back through one JSCallback that appends to a list, and answer() waits for
 * the oldest entry and takes it, so each call is checked against answers in the order they
 * arrived. Sheets that the modules show are found as the application's latest popup window, and
 * screens they start are read through Robolectric's shadows.
 */
package com.ralreno.oncon.weex.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralreno.backend.AccountsBackend;
import com.ralreno.backend.BackendServer;
import com.ralreno.core.util.AppConfig;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.FragmentMainActivity;
import com.ralreno.oncon.activity.LockPatternActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.weex.WeexActivity;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.bridge.JSCallback;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import rokudol.com.pswtext.PswText;
import unnamed.AccountSession;
import unnamed.Await;

/** The Weex modules, called through the engine's registry as a page's script calls them. */
@RunWith(RobolectricTestRunner.class)
public class WeexModulesTest {

    /**
     * The test account; setUp registers it on the backend, and the pay tests make it the paying
     * side.
     */
    private static final String ME = "13800000001";

    private BackendServer backend;
    private WeexActivity page;
    /**
     * Answers are kept in arrival order and answer() takes from the front, so a call that answered
     * twice would leave a stale entry for the next assertion.
     */
    private final List<String> answers = new ArrayList<>();
    /**
     * String.valueOf turns every answer into text, so the assertions compare the JSON strings that
     * the module passes back.
     */
    private final JSCallback callback = data -> answers.add(String.valueOf(data));

    @Before
    public void setUp() throws Exception {
        // The server starts and its url goes into AppConfig before the activity is built, so every
        // request that the page or the modules make reaches this server.
        backend = BackendServer.start(0);
        AppConfig.setServerUrl(backend.url());
        backend.accounts.addAccount(ME, ME, "secret1");
        // The url extra names the script that the page loads; the page's fragment holds the Weex
        // instance that call() needs.
        page = Robolectric.buildActivity(WeexActivity.class, new Intent().putExtra("url", "http://127.0.0.1/login.js")).setup().get();
    }

    @After
    public void tearDown() {
        // Stopping the server after each test lets the next setUp start a fresh one with no
        // accounts or records left over.
        backend.stop();
    }

    private void call(String module, String method, Object... args) throws Exception {
        WXSDKEngine.callModuleMethod(page.fragment.instance, module, method, args);
        // Idling runs whatever the module posted to the main thread, such as showing a sheet,
        // before the test looks for it.
        ShadowLooper.idleMainLooper();
    }

    private String answer() {
        // Waits for up to 10 s, because the login and pay modules answer after backend calls made
        // on other threads.
        Await.until(() -> !answers.isEmpty());
        return answers.remove(0);
    }

    private PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private void enterPassword(String password) {
        // Idled first so that a password sheet posted to the main thread is on screen before its
        // PswText is looked up; the tests read their answer only after this text is set.
        ShadowLooper.idleMainLooper();
        ((PswText) popup().getContentView().findViewById(R.id.password_view)).setText(password);
    }

    @Test
    public void validateAppCredentialLogsInAndOpensTheMainScreen() throws Exception {
        // A wrong password answers status 0, with the backend's WRONG_PASSWORD code as
        // loginStatus; here the account also carries the countryCode prefix.
        call("YXLogIn", "validateAppCredential", "{\"account\":\"0086" + ME + "\",\"password\":\"wrong1\",\"countryCode\":\"0086\",\"useGesture\":\"0\"}", callback);
        assertEquals("{\"loginStatus\":\"" + AccountsBackend.WRONG_PASSWORD + "\",\"status\":\"0\"}", answer());

        // The right password answers status 1 with an empty loginStatus. It sets the session user,
        // sets skipGestureLock because useGesture is 0, and replaces the page with the main
        // screen.
        call("YXLogIn", "validateAppCredential", "{\"account\":\"" + ME + "\",\"password\":\"secret1\",\"countryCode\":\"0086\",\"useGesture\":\"0\"}", callback);
        assertEquals("{\"loginStatus\":\"\",\"status\":\"1\"}", answer());
        assertEquals(ME, AccountSession.getInstance().getUsername());
        assertTrue(AppConfig.skipGestureLock);
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(FragmentMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(page.isFinishing());
    }

    @Test
    public void loginWithAGestureChosenAndNoneSavedOpensTheLockToDrawOne() throws Exception {
        // With useGesture 1 and no saved pattern, login goes to the lock screen to draw a pattern
        // instead of going to the main screen.
        call("YXLogIn", "validateAppCredential", "{\"account\":\"" + ME + "\",\"password\":\"secret1\",\"countryCode\":\"0086\",\"useGesture\":\"1\"}", callback);
        assertEquals("{\"loginStatus\":\"\",\"status\":\"1\"}", answer());
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(LockPatternActivity.class.getName(), next.getComponent().getClassName());

        LockPatternActivity lock = Robolectric.buildActivity(LockPatternActivity.class, next).setup().get();
        // Drawing cells 0, 4, 8 and 5 stores their indices joined as "0485", then continues to the
        // main screen.
        draw(lock, 0, 4, 8, 5);
        assertEquals("0485", MyApplication.getInstance().mPreferencesMan.getLockPattern());
        assertEquals(FragmentMainActivity.class.getName(), shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
    }

    private void draw(LockPatternActivity lock, int... points) {
        // Clicks grid cells by child index in the given order, then the done button; those indices
        // become the digits of the pattern.
        ViewGroup grid = lock.findViewById(R.id.lock_pattern_grid);
        for (int p : points) {
            grid.getChildAt(p).performClick();
        }
        lock.findViewById(R.id.lock_pattern_done).performClick();
    }

    @Test
    public void showGestureLockViewAnswersOneWithoutAPatternElseOpensTheLock() throws Exception {
        // With no saved pattern, the answer is status 1 and nothing is opened.
        call("YXLogIn", "showGestureLockView", callback);
        assertEquals("{\"loginStatus\":\"\",\"status\":\"1\"}", answer());

        // Once a pattern is saved, the answer is status 0. The lock screen is started from the
        // application with the main screen named in its "activity" extra, and the page finishes.
        MyApplication.getInstance().mPreferencesMan.setLockPattern("0124");
        call("YXLogIn", "showGestureLockView", callback);
        assertEquals("{\"loginStatus\":\"\",\"status\":\"0\"}", answer());
        Intent lockIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FragmentMainActivity.class.getName(), lockIntent.getStringExtra("activity"));
        assertTrue(page.isFinishing());

        LockPatternActivity lock = Robolectric.buildActivity(LockPatternActivity.class, lockIntent).setup().get();
        // Three of the four cells of "0124" bring up the wrong-pattern toast; the full sequence
        // then opens the main screen.
        draw(lock, 0, 1, 2);
        assertEquals(lock.getString(R.string.lock_pattern_wrong), ShadowToast.getTextOfLatestToast());
        draw(lock, 0, 1, 2, 4);
        assertEquals(FragmentMainActivity.class.getName(), shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void openPayViewListsThePayChannelsAndPaysThroughThePasswordSheet() throws Exception {
        // The payer starts with 100.00 and the pay password that enterPassword types later; the
        // payee starts with 0.
        AccountSession.getInstance().setUsername(ME);
        backend.pay.setAccount(ME, "123456", "100.00");
        backend.pay.setAccount("13800000002", "654321", "0");
        backend.pay.setPaying(true);
        // opType 0 with payType 1 answers only after the channel sheet has been used, so the test
        // first waits for the popup to appear.
        call("YXPay", "openPayView", "{\"payAmount\":\"30.00\",\"payInfo\":\"Lunch\",\"payeeName\":\"Bob\",\"payeeID\":\"13800000002\",\"opType\":\"0\",\"payType\":\"1\"}", callback);
        Await.until(() -> popup() != null);
        ViewGroup rows = popup().getContentView().findViewById(R.id.pay_dialog_channels);
        assertEquals("¥30.00", ((TextView) rows.findViewById(R.id.pay_dialog_money)).getText().toString());
        // Children 3 and 4 of the channel list are the balance row, which shows the payer's
        // balance, and the bank card row.
        assertEquals("Balance (¥100.00)", ((TextView) rows.getChildAt(3)).getText().toString());
        assertEquals("Bank card", ((TextView) rows.getChildAt(4)).getText().toString());

        // Paying from the balance row moves the money: 100.00 - 30.00 leaves the payer 70.00, the
        // payee goes from 0 to 30.00, and the stored record is marked encrypted.
        rows.getChildAt(3).performClick();
        enterPassword("123456");
        assertTrue(answer().contains("\"status\":\"1\""));
        assertEquals("70.00", backend.pay.balance(ME));
        assertEquals("30.00", backend.pay.balance("13800000002"));
        assertTrue(backend.pay.records().get(0).getBoolean("encrypted"));

        // Another operation type opens the view at once with the page's own pay type; called on
        // the script's thread, it leaves the view to the main thread.
        PopupWindow sheet = popup();
        // This call runs on a separate thread to act as the script thread; any exception goes into
        // answers, so the test still sees it.
        Thread script = new Thread(() -> {
            try {
                WXSDKEngine.callModuleMethod(page.fragment.instance, "YXPay", "openPayView", "{\"payAmount\":\"5.00\",\"opType\":\"1\",\"payType\":\"2\"}", callback);
            } catch (Exception e) {
                answers.add(e.toString());
            }
        });
        script.start();
        script.join();
        // Before the main looper runs, the old sheet is still the latest popup, which shows the
        // new view was posted to the main thread rather than built on the calling thread.
        assertTrue(sheet == popup());
        ShadowLooper.idleMainLooper();
        rows = popup().getContentView().findViewById(R.id.pay_dialog_channels);
        // This operation type's sheet has four channel rows, fewer than the first sheet, which had
        // a child at index 4.
        assertEquals(4, rows.getChildCount());
        // Closing the sheet without paying answers status 2.
        popup().getContentView().findViewById(R.id.pay_dialog_close).performClick();
        assertEquals("{\"status\":\"2\"}", answer());
    }

    @Test
    public void startTransferToBankWithdrawsThroughThePasswordSheet() throws Exception {
        AccountSession.getInstance().setUsername(ME);
        backend.pay.setAccount(ME, "123456", "100.00");
        backend.pay.setPaying(true);
        // Withdrawing 40.00 from 100.00 leaves 60.00; the answer starts with resData, and the
        // first record's action is withdraw.
        call("YXPay", "startTransferToBank", "{\"opt_type\":\"1\",\"amount\":\"40.00\",\"withdrawType\":\"0\",\"bankCode\":\"B001\",\"cardNo\":\"6222000011112222\"}", callback);
        enterPassword("123456");
        assertTrue(answer().startsWith("{\"resData\""));
        assertEquals("60.00", backend.pay.balance(ME));
        assertEquals("withdraw", backend.pay.records().get(0).getString("action"));
    }

    @Test
    public void showShareMenuOffersTheTitleTextAndLinkToOtherApps() throws Exception {
        // showShareMenu takes no callback; its result is the share popup itself, in which the copy
        // option is hidden for this payload.
        call("YXShare", "showShareMenu", "{\"title\":\"Notice\",\"desc\":\"Office closed\",\"source\":\"HR\",\"web_url\":\"http://127.0.0.1/n/1\",\"img_url\":\"\"}");
        View window = popup().getContentView();
        assertEquals("Notice", ((TextView) window.findViewById(R.id.share_title)).getText().toString());
        assertEquals("HR", ((TextView) window.findViewById(R.id.share_source)).getText().toString());
        assertEquals(View.GONE, window.findViewById(R.id.share_copy).getVisibility());

        // Send starts a chooser; the wrapped send intent carries desc and web_url joined by a
        // newline as its text, and the title as its subject.
        window.findViewById(R.id.share_send).performClick();
        Intent chooser = shadowOf(page).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Office closed\nhttp://127.0.0.1/n/1", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Notice", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
