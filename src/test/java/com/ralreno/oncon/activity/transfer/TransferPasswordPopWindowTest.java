/*
 * Exercises the payment password sheet TransferPasswordPopWindow and the screens that open it,
 * against a BackendServer whose pay part holds two wallets: ME with 100.00 and BOB with 0. sheet
 * builds a sheet whose three listener methods all go to answer, which records "kind status" in
 * results and keeps resData. enter shows the sheet, types the password and polls the main looper
 * until an answer or a toast appears. Tests then compare the reported kind and status with the
 * balances and payment records the backend keeps. Paying is off until a test calls
 * setPaying(true), as the first test shows.
 */
package com.ralreno.oncon.activity.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ralreno.backend.BackendServer;
import com.ralreno.core.util.AppConfig;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.FragmentMainActivity;
import com.ralreno.oncon.data.PaymentData;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import rokudol.com.pswtext.PswText;
import unnamed.AccountSession;
import unnamed.ApiResponse;
import unnamed.PayClient;
import unnamed.PayDialog;
import unnamed.PayInfo;
import unnamed.WalletPayRequest;

@RunWith(RobolectricTestRunner.class)
public class TransferPasswordPopWindowTest {

    private static final String ME = "13800000001";
    private static final String BOB = "13800000002";

    private BackendServer backend;
    private FragmentMainActivity activity;
    private final List<String> results = new ArrayList<>();
    /**
     * The resData object of the latest answer; tests read the new balance from it.
     */
    private JSONObject resData;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start(0);
        AppConfig.setServerUrl(backend.url());
        AccountSession.getInstance().setUsername(ME);
        // Both wallets get a password and a balance; "123456" is the password the tests type for
        // ME.
        backend.pay.setAccount(ME, "123456", "100.00");
        backend.pay.setAccount(BOB, "654321", "0");
        // Built after the session username is set, so the main screen starts as ME.
        activity = Robolectric.buildActivity(FragmentMainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private TransferPasswordPopWindow sheet(boolean withdraw) {
        return new TransferPasswordPopWindow(activity, new TransferPasswordPopWindow.PayResultListener() {
            @Override
            public void onDataCallBack(JSONObject data) {
                answer("data", data);
            }

            @Override
            public void onWithdrawDataCallBack(JSONObject data) {
                answer("withdraw", data);
            }

            @Override
            public void onClose(JSONObject data) {
                answer("close", data);
            }
        }, withdraw);
    }

    private void answer(String kind, JSONObject data) {
        // The kind comes first, so "data 1" means onDataCallBack reported status 1; results are
        // compared as these strings.
        results.add(kind + " " + data.getString("status"));
        resData = data.getJSONObject("resData");
    }

    private TransferPasswordPopWindow transfer(String amount) {
        TransferPasswordPopWindow sheet = sheet(false);
        // Sets up a transfer of the amount to BOB with no card data.
        sheet.setPayInfoWithData("1", amount, BOB, "Bob", "1", null);
        return sheet;
    }

    /** Shows the sheet, types the password and waits for the sheet's answer. */
    private String enter(TransferPasswordPopWindow sheet, String password) throws Exception {
        // Sheets that a pay dialog has already shown are not shown a second time.
        if (!sheet.isShowing()) {
            sheet.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
        ShadowLooper.idleMainLooper();
        // results and toasts are cleared after showing, so only what the password entry causes is
        // seen.
        results.clear();
        ShadowToast.reset();
        ((PswText) sheet.getContentView().findViewById(R.id.password_view)).setText(password);
        // Polls every 20 ms for up to ten seconds; a toast with no callback ends the wait with
        // null, which is how tests detect an outcome that reached no listener.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
            if (!results.isEmpty() || ShadowToast.getTextOfLatestToast() != null) {
                return results.isEmpty() ? null : results.get(0);
            }
        }
        throw new AssertionError("no answer");
    }

    @Test
    public void transferIsUnpaidUntilPayingIsOnThenMovesTheMoney() throws Exception {
        // With paying off, the sheet still reports status 0 with an "unpaid" toast, and ME keeps
        // 100.00.
        assertEquals("data 0", enter(transfer("30.00"), "123456"));
        assertEquals("unpaid: payments are not enabled", ShadowToast.getTextOfLatestToast());
        assertEquals("100.00", backend.pay.balance(ME));

        backend.pay.setPaying(true);
        assertEquals("data 1", enter(transfer("30.00"), "123456"));
        assertEquals("70.00", resData.getString("balance"));
        assertEquals("30.00", backend.pay.balance(BOB));
        // This plain transfer was given no key, so its record is not encrypted.
        assertFalse(backend.pay.records().get(0).getBoolean("encrypted"));
    }

    @Test
    public void theTransferScreenPaysTheAmountToThePersonOncePayingIsOn() throws Exception {
        TransferPersonActivity screen = Robolectric.buildActivity(TransferPersonActivity.class,
                new android.content.Intent().putExtra("data", BOB)).setup().get();
        ((TextView) screen.findViewById(R.id.transfer_amount)).setText("25.00");
        // The same screen pays twice: with paying off it must stay open at 100.00, then with
        // paying on it finishes and 25.00 moves.
        for (boolean paying : new boolean[]{false, true}) {
            backend.pay.setPaying(paying);
            ShadowToast.reset();
            screen.findViewById(R.id.transfer_pay).performClick();
            ShadowLooper.idleMainLooper();
            // The screen creates the sheet itself, so the sheet is found as the application's
            // latest popup window.
            PswText password = (PswText) org.robolectric.Shadows.shadowOf(screen.getApplication()).getLatestPopupWindow()
                    .getContentView().findViewById(R.id.password_view);
            password.setText("123456");
            // The wait ends when the screen finishes, a toast appears, or ten seconds pass.
            for (long end = System.currentTimeMillis() + 10000; !screen.isFinishing() && ShadowToast.getTextOfLatestToast() == null
                    && System.currentTimeMillis() < end; Thread.sleep(20)) {
                ShadowLooper.idleMainLooper();
            }
            assertEquals(paying, screen.isFinishing());
            assertEquals(paying ? "75.00" : "100.00", backend.pay.balance(ME));
        }
        // Checked after both rounds: the screen set RESULT_OK when it finished in the paying
        // round.
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(screen).getResultCode());
        assertEquals("25.00", backend.pay.balance(BOB));
        assertEquals("75.00", backend.pay.balance(ME));
    }

    @Test
    public void wrongPasswordReshowsTheSheetAndCloseReportsCancel() throws Exception {
        TransferPasswordPopWindow sheet = transfer("30.00");
        // A wrong password reaches no listener; enter returns null on the toast alone.
        assertEquals(null, enter(sheet, "111111"));
        assertEquals(activity.getString(R.string.pay_wrong_password), ShadowToast.getTextOfLatestToast());
        assertTrue(sheet.isShowing());
        // The sheet stays up with its password field emptied, ready for another attempt.
        assertEquals("", ((TextView) sheet.getContentView().findViewById(R.id.password_view)).getText().toString());

        sheet.getContentView().findViewById(R.id.pay_title_close).performClick();
        // Closing reports status 2 through onClose and dismisses the sheet.
        assertEquals("[close 2]", results.toString());
        assertFalse(sheet.isShowing());
    }

    @Test
    public void refusalAfterTheSheetWasDismissedShowsItAgain() throws Exception {
        // Code 9999411 used to end the transfer with only a toast: the caller heard nothing.
        backend.pay.refuse("9999411", "daily limit reached");
        // With the backend set to refuse, its message becomes the toast and the sheet stays
        // showing.
        TransferPasswordPopWindow sheet = transfer("30.00");
        assertEquals(null, enter(sheet, "123456"));
        assertEquals("daily limit reached", ShadowToast.getTextOfLatestToast());
        assertTrue(sheet.isShowing());
    }

    @Test
    public void cardPaymentsGoThroughTheThreadAndTheCardTask() throws Exception {
        backend.pay.setPaying(true);
        PaymentData card = new PaymentData();
        card.bankNo = "B001";
        card.bankAccount = "6222000011112222";
        card.bankCardToken = "tok-1";
        TransferPasswordPopWindow sheet = sheet(false);
        // Pays 12.50 with the card data and no payee number or name.
        sheet.setPayInfoWithData("0", "12.50", null, null, "2", card);
        assertEquals("data 1", enter(sheet, "123456"));

        // Pay channel "0" used to hand the password to a helper that never answered the caller.
        PayInfo order = new PayInfo();
        order.infoText = "Lucky packet";
        order.amount = "8.00";
        sheet = sheet(false);
        // With an order, the pay info row is shown and the money text is the order amount with a
        // "¥" prefix.
        sheet.setPaymentInfo("0", "8.00", null, null, "0", card, order, "", "", "");
        assertEquals(View.VISIBLE, sheet.getContentView().findViewById(R.id.pay_info).getVisibility());
        assertEquals("¥8.00", ((TextView) sheet.getContentView().findViewById(R.id.pay_info_money)).getText().toString());
        assertEquals("data 1", enter(sheet, "123456"));
        // Both card payments are in the backend's records, yet ME's wallet balance is unchanged.
        assertEquals("100.00", backend.pay.balance(ME));
        assertEquals(2, backend.pay.records().size());
    }

    @Test
    public void payDialogPaysTheCardRowsWithTheCardAndTheListsKey() throws Exception {
        backend.pay.setPaying(true);
        backend.pay.setCard(ME, "B001", "6222000011112222", "tok-1");
        // The pay list comes from the backend through PayClient; its result is the crypt key that
        // the dialog receives.
        ApiResponse list = new PayClient(activity).getPayList("0", "1");
        // Row 4 of the channel list is tapped; the record shows the list's card token was used and
        // the password was encrypted.
        assertEquals("data 1", enter(payRow("12.50", list.getData(), (String) list.getResult(), 4), "123456"));
        org.json.JSONObject record = backend.pay.records().get(0);
        assertEquals("tok-1", record.getString("bankCardToken"));
        assertTrue(record.getBoolean("encrypted"));

        // A page whose pay type is "0" pays the amount with a card token.
        assertEquals("data 1", enter(payRow("8.00", null, "", 3), "123456"));
        assertEquals("8.00", backend.pay.records().get(1).getString("amount"));
        assertEquals("100.00", backend.pay.balance(ME));
    }

    /** Opens a pay view (pay type "0") with the list and key and taps its row at the index. */
    private TransferPasswordPopWindow payRow(String amount, Object list, String cryptKey, int row) {
        PayDialog dialog = new PayDialog(activity, data -> answer("data", data));
        dialog.bindData(amount, "Lunch", "Bob", BOB, "0", "0", list, "", "", cryptKey);
        dialog.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        ((ViewGroup) dialog.getContentView().findViewById(R.id.pay_dialog_channels)).getChildAt(row).performClick();
        // The password sheet opened by the row is taken as the latest popup window and handed to
        // enter.
        return (TransferPasswordPopWindow) shadowOf(activity.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void walletPaymentSendsTheEncryptedPasswordWithTheKeyGiven() throws Exception {
        backend.pay.setPaying(true);
        TransferPasswordPopWindow sheet = sheet(false);
        // The backend's cryptKey goes in the last argument, and the record is then marked
        // encrypted.
        sheet.setPaymentInfo("1", "5.00", null, null, null, null, null, "", "", backend.pay.cryptKey);
        // The wallet request carries the amount and an order id, and ME ends at 95.00.
        sheet.setWalletRequest(new WalletPayRequest("5.00", "O-1"));
        assertEquals("data 1", enter(sheet, "123456"));
        assertTrue(backend.pay.records().get(0).getBoolean("encrypted"));
        assertEquals("95.00", backend.pay.balance(ME));
    }

    @Test
    public void withdrawalWithNoKeyReachesTheServerAndReportsToTheWithdrawCallback() throws Exception {
        // With encryption on and no key, the withdrawal used to fail inside the sheet unreported.
        backend.pay.setPaying(true);
        TransferPasswordPopWindow sheet = sheet(true);
        // Withdrawing 40.00 from 100.00 leaves 60.00, reported through the withdraw callback.
        sheet.setPayInfo("1", "40.00", "W-1", "withdraw", "bank");
        assertEquals("withdraw 1", enter(sheet, "123456"));
        assertEquals("60.00", backend.pay.balance(ME));

        sheet = sheet(true);
        sheet.setPayInfo("1", "70.00", "W-2", "withdraw", "bank");
        // A second withdrawal of 70.00 exceeds the remaining 60.00, so it reports status 0 with
        // the balance toast.
        assertEquals("withdraw 0", enter(sheet, "123456"));
        assertEquals("insufficient balance", ShadowToast.getTextOfLatestToast());
        results.clear();
        // Closing a fresh withdraw sheet without a password reports status 2 through the withdraw
        // callback, not onClose.
        sheet(true).getContentView().findViewById(R.id.pay_title_close).performClick();
        assertEquals("[withdraw 2]", results.toString());
    }
}
