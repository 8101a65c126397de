/*
 * Drives the SMS/MMS screens under Robolectric against a BackendServer started fresh for each
 * test. The tests cover composing and sending an MMS, a preview refused for missing numbers or
 * registration, paging the history by scroll, resetting it by date, and the history's error
 * toasts. The screens fill and read the static HistoryLoader.ACCOUNT_KEY, so setUp clears it
 * before each test. Background work is awaited with waitFor, which polls while idling the main
 * looper.
 */
package com.ralreno.mas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.backend.BackendServer;
import com.ralreno.backend.MasBackend;
import com.ralreno.core.util.AppConfig;
import com.ralreno.core.util.StringUtil;
import com.ralreno.core.util.TimeUtil;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.FragmentMainActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import unnamed.AccountSession;
import unnamed.HistoryItem;

@RunWith(RobolectricTestRunner.class)
public class MasTest {

    /**
     * The account used by every test; setUp makes it the session's user.
     */
    private static final String ME = "13800000001";
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server pick a free port, and the client is then pointed at whatever URL
        // it got.
        backend = BackendServer.start(0);
        AppConfig.setServerUrl(backend.url());
        AccountSession.getInstance().setUsername(ME);
        // Cleared so that no test sees a registration key left behind by an earlier test.
        HistoryLoader.ACCOUNT_KEY = null;
    }

    @After
    public void tearDown() {
        // Runs even when a test fails, so each server started in setUp is stopped.
        backend.stop();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to 10 seconds. Each round runs 100 ms of queued main-thread work, which
        // delivers background results, then sleeps briefly so worker threads can progress.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // fail throws, so a timeout ends the loop here.
                fail("timed out");
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.common_title_TV_title)).getText().toString();
    }

    private static String toast() {
        // String.valueOf turns a missing toast into "null", so the comparisons never throw.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    private HistoryActivity search(Intent intent) {
        // setup takes the activity through to resumed before its search button is pressed.
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, intent).setup().get();
        history.findViewById(R.id.sms_history_go_search).performClick();
        return history;
    }

    private static void scrollToEnd(HistoryActivity history) {
        ListView list = history.findViewById(R.id.sms_history_listview);
        // Selecting the last row moves the list to its end, and idling lets it lay out. No real
        // scroll happens, so the idle scroll state is then reported by hand to trigger loading of
        // the next page.
        list.setSelection(list.getCount() - 1);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        history.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void composerSendsMmsToAddedNumbersAndHistoryPagesToTheLastMessage() throws Exception {
        // Registered up front so the composer's background fetch gets a key.
        backend.mas.register(ME);
        String today = TimeUtil.formatTime("-");
        for (int i = 1; i <= 25; i++) {
            // Seeds 25 SMS dated today at seconds 1 to 25, so "msg 25" is the newest and "msg 1"
            // the oldest. Recipients cycle over ten numbers by i % 10.
            backend.mas.seed(ME, "SMS", "1390000000" + (i % 10), "t", "msg " + i, today + String.format(" 00:00:%02d", i));
        }
        FragmentMainActivity main = Robolectric.buildActivity(FragmentMainActivity.class).setup().get();
        // The composer is reached from the main screen's menu, and the intent the menu started is
        // replayed to build it.
        shadowOf(main).clickMenuItem(R.id.mas_mms_menu);
        MMSActivity composer = Robolectric.buildActivity(MMSActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Waits until the composer's background fetch has set a non-empty key.
        waitFor(() -> !StringUtil.isEmpty(HistoryLoader.ACCOUNT_KEY));

        for (String mobile : new String[]{"13912345678", "18612345678"}) {
            composer.findViewById(R.id.mas_mms_add).performClick();
            // The add button starts AddMobileActivity for a result. The test answers that request
            // directly instead of running the screen.
            Intent add = shadowOf(composer).getNextStartedActivityForResult().intent;
            assertEquals("com.ralreno.mas.activity.AddMobileActivity", add.getComponent().getClassName());
            shadowOf(composer).receiveResult(add, Activity.RESULT_OK, new Intent().putExtra("MOBILE_NO", mobile));
        }
        composer.findViewById(R.id.mas_mms_pick).performClick();
        Intent pick = shadowOf(composer).getNextStartedActivityForResult().intent;
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8x8 PNG is registered as the content behind a media URI and returned as the picker's
        // result, so the composer reads real image bytes.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/1");
        shadowOf(composer.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(composer).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        ((EditText) composer.findViewById(R.id.mas_mms_title_input)).setText("Meeting");
        ((EditText) composer.findViewById(R.id.mas_mms_content_input)).setText("At three");

        // The preview shows the composed content. On send it asks for confirmation with the
        // recipient count in the dialog title.
        composer.findViewById(R.id.mas_mms_preview).performClick();
        MMSPreviewActivity preview = Robolectric.buildActivity(MMSPreviewActivity.class,
                shadowOf(composer).getNextStartedActivity()).setup().get();
        assertEquals("At three", ((TextView) preview.findViewById(R.id.mas_mms_preview_content)).getText().toString());
        preview.findViewById(R.id.mas_mms_preview_button).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Selected 2 recipients", shadowOf(confirm).getTitle().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Sending runs in the background, and the preview closes when it is done.
        waitFor(preview::isFinishing);
        assertEquals("MMS sent", toast());
        // Index 25 is the 26th record, after the 25 seeded ones, so it is the MMS just sent.
        MasBackend.Sent mms = backend.mas.sent(ME).get(25);
        // The recipients arrive joined by a comma, in the order they were added.
        assertEquals("MMS 13912345678,18612345678 Meeting At three",
                mms.type + " " + mms.mobiles + " " + mms.title + " " + mms.content);
        assertTrue(mms.image.length > 0);

        // The history of this month: the MMS first, then the seeded messages, 20 a page.
        composer.findViewById(R.id.mas_mms_history).performClick();
        // The history opened from the composer is searched right away.
        HistoryActivity history = search(shadowOf(composer).getNextStartedActivity());
        // 26 records: the 25 seeded messages plus the MMS.
        waitFor(() -> "SMS history (26)".equals(title(history)));
        ListView list = history.findViewById(R.id.sms_history_listview);
        // The list holds one row more than the 20 records of the first page. Records start at
        // position 1, newest first, so row 1 is the MMS.
        assertEquals(21, list.getCount());
        assertEquals("13912345678,18612345678",
                ((TextView) list.getChildAt(1).findViewById(R.id.mas_history_item_mobiles)).getText().toString());
        // A first tap on a row opens its full text.
        list.performItemClick(list.getChildAt(1), 1, 1);
        // Integer.MAX_VALUE lines means the row no longer cuts its content short.
        assertEquals(Integer.MAX_VALUE, ((TextView) list.getChildAt(1).findViewById(R.id.mas_history_item_content)).getMaxLines());
        scrollToEnd(history);
        // The second page adds the 6 remaining records: 21 + 6 = 27.
        waitFor(() -> list.getCount() == 27);
        // Position 26 holds the 26th record, which is the oldest seeded message.
        assertEquals("msg 1", ((HistoryItem) list.getItemAtPosition(26)).content);
        history.findViewById(R.id.sms_history_go_search).performClick();
        // Pressing search when every record is already shown gives this toast.
        assertEquals("All messages are loaded", toast());

        // Picking a start date empties the shown list too.
        history.findViewById(R.id.sms_history_time_start).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the queued handling of the date change.
        ShadowLooper.idleMainLooper();
        // Scrolling makes the list lay out again, so its child count reflects the emptied data.
        // Only the one row that is not a record remains.
        list.scrollListBy(-200);
        assertEquals(1, list.getChildCount());
    }

    @Test
    public void previewRefusesWithoutNumbersOrRegistrationAndSkipsUntaggedChildren() throws Exception {
        // This test does not register the account, so it waits only for the key to be non-null.
        MMSActivity composer = Robolectric.buildActivity(MMSActivity.class).setup().get();
        waitFor(() -> HistoryLoader.ACCOUNT_KEY != null);
        // MOBILE_NUM 0 means no recipients, so the send button refuses with a toast.
        MMSPreviewActivity empty = Robolectric.buildActivity(MMSPreviewActivity.class,
                new Intent().putExtra("MOBILE_NUM", 0)).setup().get();
        empty.findViewById(R.id.mas_mms_preview_button).performClick();
        assertEquals("请返回上一界面添加联系人", toast());

        composer.findViewById(R.id.mas_mms_add).performClick();
        shadowOf(composer).receiveResult(shadowOf(composer).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putExtra("MOBILE_NO", "15012345678"));
        // Adds a view to the static recipient container without the tag of an added number. The
        // recipients sent later show that this view was skipped.
        MMSActivity.mobileContainer.addView(new TextView(composer));
        Intent intent = new Intent().putExtra("TITLE", "t").putExtra("CONTENT", "c").putExtra("MOBILE_NUM", 1);
        MMSPreviewActivity preview = Robolectric.buildActivity(MMSPreviewActivity.class, intent).setup().get();
        preview.findViewById(R.id.mas_mms_preview_button).performClick();
        // The confirmation's positive button sends. Without a registration, the toast reports it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("You are not registered for SMS/MMS sending", toast());

        // Registering now and storing the returned key lets the same preview send.
        HistoryLoader.ACCOUNT_KEY = backend.mas.register(ME);
        preview.findViewById(R.id.mas_mms_preview_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> backend.mas.sent(ME).size() == 1);
        // Only the added number is sent, and no image, since none was picked.
        assertEquals("15012345678", backend.mas.sent(ME).get(0).mobiles);
        assertEquals(0, backend.mas.sent(ME).get(0).image.length);
    }

    @Test
    public void autoLoadReachesTheLastSingleRecordAndPickingADateClearsTheList() throws Exception {
        HistoryLoader.ACCOUNT_KEY = backend.mas.register(ME);
        String today = TimeUtil.formatTime("-");
        // 21 records: one full page of 20 and a single record left for the second page.
        for (int i = 1; i <= 21; i++) {
            backend.mas.seed(ME, "SMS", "13900000000", "t", "msg " + i, today + String.format(" 00:00:%02d", i));
        }
        HistoryActivity history = search(new Intent());
        ListView list = history.findViewById(R.id.sms_history_listview);
        // 20 records plus the one extra row.
        waitFor(() -> list.getCount() == 21);
        history.findViewById(R.id.sms_history_go_search).performClick();
        // Pressing search while records remain unloaded gives this hint.
        assertEquals("Scroll to the end to load more", toast());
        scrollToEnd(history);
        // 22 = 21 records + the extra row.
        waitFor(() -> list.getCount() == 22);
        assertEquals("msg 1", ((HistoryItem) list.getItemAtPosition(21)).content);

        // Picking a date empties the shown list and resets the title; an end before the start is refused.
        history.findViewById(R.id.sms_history_time_end).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so this picks 5 January 2000 as the end date. That is
        // earlier than the start date, as the last toast shows.
        picker.updateDate(2000, 0, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        list.scrollListBy(-200);
        assertEquals(1, list.getChildCount());
        // The button shows the chosen date as yyyy-MM-dd.
        assertEquals("2000-01-05", ((TextView) history.findViewById(R.id.sms_history_time_end)).getText().toString());
        // The title loses its count once the list is emptied.
        assertEquals("SMS history", title(history));
        history.findViewById(R.id.sms_history_go_search).performClick();
        assertEquals("The end date is before the start date", toast());
    }

    @Test
    public void historyToastsNoDataServerErrorFailureAndNoNetwork() throws Exception {
        HistoryLoader.ACCOUNT_KEY = backend.mas.register(ME);
        // The registered account has no records, so the first search toasts that there are none.
        HistoryActivity history = search(new Intent());
        waitFor(() -> "No messages in this period".equals(toast()));

        // The server does not know this key and answers "not registered", which is shown as the
        // toast.
        HistoryLoader.ACCOUNT_KEY = "stale";
        history.findViewById(R.id.sms_history_go_search).performClick();
        waitFor(() -> "not registered".equals(toast()));

        // With the server stopped the request fails, giving the generic failure toast.
        backend.stop();
        history.findViewById(R.id.sms_history_go_search).performClick();
        waitFor(() -> "Loading failed".equals(toast()));

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the check fails before any request is made. So idling once is
        // enough, and the activity stays open.
        shadowOf(cm).setActiveNetworkInfo(null);
        history.findViewById(R.id.sms_history_go_search).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("No network", toast());
        assertFalse(history.isFinishing());
    }
}
