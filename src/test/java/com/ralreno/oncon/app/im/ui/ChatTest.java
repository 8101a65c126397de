package com.ralreno.oncon.app.im.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.content.Intent;
import android.content.DialogInterface;
import android.content.ClipData;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.backend.BackendServer;
import com.ralreno.core.util.AppConfig;
import com.ralreno.oncon.R;
import com.ralreno.camera.CameraIMActivity;
import com.ralreno.oncon.activity.BlackListActivity;
import com.ralreno.oncon.activity.ContactDetailActivity;
import com.ralreno.oncon.activity.FragmentMainActivity;
import com.ralreno.oncon.activity.ImageFilterActivity;
import com.ralreno.oncon.activity.fc.selectimage.SelectImageCache;
import com.ralreno.oncon.activity.fc.selectimage.SelectImageData;
import com.ralreno.oncon.app.im.util.CameraUtil;
import com.ralreno.oncon.app.im.contact.ContactMsgCenterActivity2;
import com.ralreno.oncon.app.im.data.ChatSession.ChatType;
import com.ralreno.oncon.app.im.data.ImDataManager;
import com.ralreno.oncon.app.im.data.ImDbManager;
import com.ralreno.oncon.app.sip.ui.SipCallManager;
import com.ralreno.oncon.app.sip.util.LinphoneUtil;
import com.ralreno.oncon.application.LoginHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.linphone.core.Call;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.shadows.ShadowActivity;

import unnamed.AccountManager;
import unnamed.AppController;
import unnamed.Await;
import unnamed.ChatMessage;
import unnamed.DatabaseManager;
import unnamed.StoragePath;
import unnamed.ChatMessage.MessageKind;
import unnamed.ChatMessage.MessageStatus;
import unnamed.GroupDetailCache;
import unnamed.MessageSender;
import unnamed.MessageStatusListener;
import unnamed.MessageStore;

/**
 * The Robolectric runner is required because the tests build real activities and use shadows for
 * toasts, dialogs, popups, started activities and the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /** Users new to the chat server each test, so no message of another test is waiting for them. */
    String A, B;

    /**
     * The backend is started fresh in setUp on a free port and stopped in tearDown, so its
     * accounts, public accounts and recorded batches start empty in every test.
     */
    BackendServer backend;
    /**
     * Each controller is destroyed in tearDown, which stops that screen's redraw tick before the
     * user is logged out; a screen built without open must be torn down by its own test.
     */
    final List<ActivityController<IMMessageListActivity>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Only a successful connect is checked here, so the test fails early with a clear message
        // instead of timing out later inside login.
        try (Socket s = new Socket("127.0.0.1", 5222)) {
            s.getPort();
        } catch (Exception e) {
            fail("Prosody is not running on 127.0.0.1:5222: start it with bash build/prosody.sh start");
        }
        // Logging out first clears any session left by an earlier test that ended before its
        // tearDown ran.
        AccountManager.getInstance().logout();
        // Port 0 lets the backend pick a free port, and AppConfig is pointed at whatever url it
        // reports.
        backend = BackendServer.start(0);
        AppConfig.setServerUrl(backend.url());
        // The millisecond clock modulo 100000000 times 10 always ends in 0. For example, a clock
        // ending in 12345678 gives n = 123456780, so A = 13123456780 and B = 13123456781. A third
        // user made as B + 1 ends in 2, so the users of one test never collide. The value repeats
        // only after the modulo wraps.
        long n = System.currentTimeMillis() % 100000000L * 10;
        A = String.valueOf(13000000000L + n);
        B = String.valueOf(13000000001L + n);
        backend.accounts.addAccount(A, A, "secret1");
        backend.accounts.addAccount(B, B, "secret2");
    }

    @After
    public void tearDown() {
        // Pause, stop, destroy is the lifecycle order Robolectric expects; skipping it would leave
        // chat screens registered for incoming messages after logout.
        for (ActivityController<IMMessageListActivity> c : screens) {
            c.pause().stop().destroy();
        }
        AccountManager.getInstance().logout();
        // getInstance(null) is reached only when the cache already exists, so the null context is
        // never used to create it.
        if (GroupDetailCache.isInitialized()) {
            GroupDetailCache.getInstance(null).release();
        }
        backend.stop();
    }

    /**
     * The login result is reported through a callback, so codes are collected in a list and the
     * test waits until "0" appears.
     */
    void login(String account, String password) {
        // A bare activity that has been set up serves only as the context that LoginHelper.login
        // needs.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> results = new ArrayList<>();
        LoginHelper.login(activity, account, password, "0086", false, (code, msg, s) -> results.add(code));
        Await.until(() -> results.contains("0"));
        // The second wait also matches the connection's local part to the account. When a test
        // switches from A to B, this keeps an older connection still online from ending the wait
        // too early.
        Await.until(() -> AccountManager.getInstance().isOnline()
                && account.equals(AccountManager.getInstance().getConnection().getUser().getLocalpart().toString()));
    }

    /**
     * The "data" extra carries the peer's id, which is a user id or a public account id.
     */
    IMMessageListActivity open(String id) {
        ActivityController<IMMessageListActivity> c = Robolectric.buildActivity(IMMessageListActivity.class,
                new Intent().putExtra("data", id)).setup();
        screens.add(c);
        return c.get();
    }

    /** Waits, running the main looper with its clock moving (the chat screen redraws each second). */
    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 800; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("condition not reached in 20 s");
    }

    /**
     * The items come from the adapter rather than from laid-out rows, so messages scrolled out of
     * view are counted too.
     */
    static List<ChatMessage> shown(IMMessageListActivity chat) {
        List<ChatMessage> list = new ArrayList<>();
        ListView view = chat.findViewById(R.id.im_message__list);
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            list.add((ChatMessage) view.getAdapter().getItem(i));
        }
        return list;
    }

    /**
     * Files are written to the application's cache directory; a second call with the same name
     * overwrites the earlier content.
     */
    static File file(String name, byte[] content) throws Exception {
        File f = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(content);
        }
        return f;
    }

    /**
     * An 8 by 8 PNG is enough for the screens that decode or upload a picture. Every call rewrites
     * the same photo.png, so each returned path points at one shared file.
     */
    static File picture() throws Exception {
        File f = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    @Test
    public void textImageAndFileReachTheOtherUserStoredAndShown() throws Exception {
        login(A, "secret1");
        IMMessageListActivity chat = open(B);
        ((TextView) chat.findViewById(R.id.im_input_text)).setText("hello B");
        chat.findViewById(R.id.im_input_send).performClick();
        // The activity result is delivered directly with an "imagepath" extra, which takes the
        // place of the picture screen's answer.
        chat.onActivityResult(3, Activity.RESULT_OK, new Intent().putExtra("imagepath", picture().getPath()));
        File doc = file("report.txt", "quarterly numbers".getBytes());
        chat.onActivityResult(10020, Activity.RESULT_OK, new Intent().putExtra("oncon_file_path", doc.getPath()));
        waitFor(() -> shown(chat).size() == 3);
        // Waiting for STATUS_SENT on every row means the server acknowledged all three messages
        // before B logs in to fetch them.
        waitFor(() -> shown(chat).stream().allMatch(m -> m.status == MessageStatus.STATUS_SENT));
        // findViewById on the list returns the first row's status view, so only that row's label
        // is checked.
        TextView status = chat.findViewById(R.id.im_message__list).findViewById(R.id.im_item_status);
        assertEquals("Sent", status.getText().toString());

        // Logging in as B has the same process receive, as B, what A sent while B was offline.
        login(B, "secret2");
        waitFor(() -> MessageStore.getInstance().getMessages(A).size() == 3);
        // The three are sent on their own threads, so they may arrive in any order.
        List<ChatMessage> got = new ArrayList<>(MessageStore.getInstance().getMessages(A));
        // Comparator.comparing on an enum follows declaration order, so the next assertion also
        // depends on TEXT, IMAGE and FILE being declared in that order.
        got.sort(java.util.Comparator.comparing(m -> m.kind));
        assertEquals(List.of(MessageKind.TYPE_TEXT, MessageKind.TYPE_IMAGE, MessageKind.TYPE_FILE),
                List.of(got.get(0).kind, got.get(1).kind, got.get(2).kind));
        assertEquals("hello B", got.get(0).content);
        assertEquals("report.txt", got.get(2).fileName);
        // The file's content is read back through its remote URL, which shows that the upload
        // reached the backend and not just the message.
        assertEquals("quarterly numbers", new String(new URL(got.get(2).remoteUrl).openStream().readAllBytes()));
        IMMessageListActivity other = open(A);
        waitFor(() -> shown(other).size() == 3);

        // This second login of A under resource "desk" acts as A's other device. Its message to B
        // must appear in B's open chat with A as a fourth row.
        XMPPTCPConnection phoneOfA = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain("localhost").setHost("127.0.0.1").setPort(5222).setResource("desk")
                .setUsernameAndPassword(A, backend.accounts.getAccount(A).imPassword)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build());
        phoneOfA.connect().login();
        try {
            phoneOfA.sendStanza(new Message(JidCreate.entityBareFrom(B + "@localhost"), "still there?"));
            waitFor(() -> shown(other).size() == 4);
            assertEquals("still there?", shown(other).get(3).content);
        } finally {
            // Disconnecting in finally keeps this extra session from staying on the server when an
            // assertion fails.
            phoneOfA.disconnect();
        }
    }

    /** The user's other device, logged in to the chat server. */
    public static XMPPTCPConnection phone(String user, String imPassword) throws Exception {
        // No resource is set here, unlike the session in the first test, so the library or server
        // chooses one.
        XMPPTCPConnection phone = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain("localhost").setHost("127.0.0.1").setPort(5222).setUsernameAndPassword(user, imPassword)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build());
        phone.connect().login();
        return phone;
    }

    static void send(IMMessageListActivity chat, String text) {
        ((TextView) chat.findViewById(R.id.im_input_text)).setText(text);
        chat.findViewById(R.id.im_input_send).performClick();
    }

    static String rowStatus(IMMessageListActivity chat, int row) {
        ListView list = chat.findViewById(R.id.im_message__list);
        // getView with a null convertView inflates a fresh row from current adapter data, so the
        // label is correct even for rows not on screen.
        View view = list.getAdapter().getView(row, null, list);
        return ((TextView) view.findViewById(R.id.im_item_status)).getText().toString();
    }

    static void signal(String signal) throws Exception {
        // The pid is read from the file under target/prosody. kill -STOP freezes the server
        // without closing its sockets, and kill -CONT resumes it.
        String pid = new String(Files.readAllBytes(new File("target/prosody/prosody.pid").toPath())).trim();
        new ProcessBuilder("kill", "-" + signal, pid).start().waitFor();
    }

    @Test
    public void attachmentsFromTheMorePanelAndTheirScreensAreUploadedAndSent() throws Exception {
        login(A, "secret1");
        IMMessageListActivity chat = open(B);
        chat.findViewById(R.id.im_input_more).performClick();
        chat.findViewById(R.id.im_more_image).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(chat).getNextStartedActivityForResult();
        // Request code 20010 is the one the screen later matches in its result handling, so the
        // assertion ties the button to that path.
        assertEquals(20010, picker.requestCode);
        SelectImageData image = new SelectImageData();
        image.path = picture().getPath();
        SelectImageData video = new SelectImageData();
        video.videoPath = file("clip.mp4", new byte[]{7, 7, 7}).getPath();
        // The thumbnail path only derives from the video path; no file is written there.
        video.thumbPath = new File(video.videoPath + ".jpg").getPath();
        // The picker hands its choice over through the static SelectImageCache.selected list, not
        // through the result intent, which is why an empty Intent is returned.
        SelectImageCache.selected.add(image);
        SelectImageCache.selected.add(video);
        shadowOf(chat).receiveResult(picker.intent, Activity.RESULT_OK, new Intent());
        // The chat screen must empty the shared selection after reading it; otherwise later
        // pickers would send these items again.
        assertTrue(SelectImageCache.selected.isEmpty());
        // This result pairs request 10086 with result code 10087, not RESULT_OK, and carries
        // coordinates, an address label and a map picture path.
        chat.onActivityResult(10086, 10087, new Intent().putExtra("longitude", "116.4").putExtra("latitude", "39.9")
                .putExtra("addr", "Office").putExtra("filePath", picture().getPath()));
        // An image plus an "audiopath" sent under request 10000 becomes one TYPE_TALK_PIC message,
        // as the assertion below shows.
        chat.onActivityResult(10000, Activity.RESULT_OK, new Intent().putExtra("imagepath", picture().getPath())
                .putExtra("audiopath", file("note.amr", new byte[]{1, 2}).getPath()));

        File photo = new File(CameraUtil.getPhotoPath());
        // The camera result carries no data, so the screen reads the photo from
        // CameraUtil.getPhotoPath(); the picture is placed there before the result is delivered.
        Files.copy(picture().toPath(), photo.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        chat.onActivityResult(1, Activity.RESULT_OK, null);
        Intent filter = shadowOf(chat).getNextStartedActivity();
        ImageFilterActivity filterScreen = Robolectric.buildActivity(ImageFilterActivity.class, filter).setup().get();
        filterScreen.findViewById(R.id.image_filter_send).performClick();
        // The filter screen's own result code and intent are passed back under request 3, the same
        // code the first test uses for a finished picture.
        chat.onActivityResult(3, shadowOf(filterScreen).getResultCode(), shadowOf(filterScreen).getResultIntent());

        waitFor(() -> shown(chat).size() == 5 && shown(chat).stream().allMatch(m -> m.status == MessageStatus.STATUS_SENT));
        // The assertions below index the stored list by position, so they rely on the store
        // keeping the five messages in the order they were sent.
        List<ChatMessage> sent = MessageStore.getInstance().getMessages(B);
        assertEquals(MessageKind.TYPE_IMAGE, sent.get(0).kind);
        assertEquals(MessageKind.TYPE_VIDEO, sent.get(1).kind);
        assertTrue(sent.get(1).thumbUrl.startsWith(backend.url()));
        assertEquals(MessageKind.TYPE_LOC, sent.get(2).kind);
        // The empty address field and the url starting with the backend's url show that the map
        // picture was uploaded and linked into the location text.
        assertTrue(sent.get(2).content.contains("|||loc=Office|||address=|||url=" + backend.url()));
        assertEquals(MessageKind.TYPE_TALK_PIC, sent.get(3).kind);
        assertEquals(MessageKind.TYPE_IMAGE, sent.get(4).kind);
    }

    @Test
    public void theMainScreenReachesTheChatsAContactsDetailAndTheBlacklist() {
        login(A, "secret1");
        // A member row maps B's mobile to a display name in A's own database, so the chat list and
        // detail screens show that name instead of the number.
        DatabaseManager.getInstance().getDatabase(A).execSQL("insert or replace into member (enter_code, empid, mobile, name)"
                + " values (?,?,?,?)", new Object[]{"E1", "2", B, "Bea"});
        // Opening B's chat creates the conversation that the chats list then offers.
        open(B);
        FragmentMainActivity main = Robolectric.buildActivity(FragmentMainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.chats_menu);
        ContactMsgCenterActivity2 chats = Robolectric.buildActivity(ContactMsgCenterActivity2.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = chats.findViewById(R.id.im_forward_list);
        // getPosition finds the row by its display name, so the click does not depend on the
        // list's order.
        list.performItemClick(null, ((ArrayAdapter<String>) list.getAdapter()).getPosition("Bea"), 0);
        Intent opened = shadowOf(chats).getNextStartedActivity();
        assertEquals(B, opened.getStringExtra("data"));
        // The "entrance" extra carries the name that was clicked, which the chat screen receives
        // along with the peer id.
        assertEquals("Bea", opened.getStringExtra("entrance"));
        IMMessageListActivity chat = Robolectric.buildActivity(IMMessageListActivity.class, opened).setup().get();
        chat.findViewById(R.id.common_title_TV_right).performClick();
        IMP2PSettingActivity settings = Robolectric.buildActivity(IMP2PSettingActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.im_setting_detail).performClick();
        ContactDetailActivity detail = Robolectric.buildActivity(ContactDetailActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals("Bea", ((TextView) detail.findViewById(R.id.detail_name)).getText().toString());
        shadowOf(main).clickMenuItem(R.id.black_list_menu);
        // Only the started intent's target class is checked; the blacklist screen is not built.
        assertEquals(BlackListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFileAVideoAndTheLocationFromTheirScreensAreSent() throws Exception {
        // Granting these permissions up front keeps the camera, recording and location screens
        // from stopping at a permission request.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.9);
        here.setLongitude(116.4);
        // The chat's location screen reads this last known GPS fix, so the sent text carries 39.9
        // and 116.4 without a real provider.
        shadowOf((LocationManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        login(A, "secret1");
        // A log file under a "today" folder of the log directory gives the file picker's first
        // popup entry a folder and a file to offer.
        File log = new File(StoragePath.getLogDir(), "today/app.log");
        log.getParentFile().mkdirs();
        Files.write(log.toPath(), "started".getBytes());
        IMMessageListActivity chat = open(B);

        chat.findViewById(R.id.im_more_file).performClick();
        ((ViewGroup) shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(0).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        FileSelectActivity files = Robolectric.buildActivity(FileSelectActivity.class, pick).setup().get();
        ListView folder = files.findViewById(R.id.file_select_list);
        folder.performItemClick(null, ((ArrayAdapter<String>) folder.getAdapter()).getPosition("today/"), 0);
        // After the folder is entered, row 0 is app.log, the only file written into it.
        folder.performItemClick(null, 0, 0);
        shadowOf(chat).receiveResult(pick, shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());

        chat.findViewById(R.id.im_more_video).performClick();
        pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        CameraIMActivity camera = Robolectric.buildActivity(CameraIMActivity.class, pick).setup().get();
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        // The recorder is not run; bytes are written to the EXTRA_OUTPUT path so that the camera
        // screen finds a recording when it gets RESULT_OK.
        Files.write(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), new byte[]{5, 5});
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        // The camera screen's result intent is not passed on; the chat receives only its result
        // code.
        shadowOf(chat).receiveResult(pick, shadowOf(camera).getResultCode(), null);

        chat.findViewById(R.id.im_more_location).performClick();
        pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        Activity place = Robolectric.buildActivity(com.ralreno.oncon.app.loc.LocInfoActivity.class, pick).setup().get();
        place.findViewById(R.id.loc_info_send).performClick();
        shadowOf(chat).receiveResult(pick, shadowOf(place).getResultCode(), shadowOf(place).getResultIntent());

        waitFor(() -> shown(chat).size() == 3 && shown(chat).stream().allMatch(m -> m.status == MessageStatus.STATUS_SENT));
        List<ChatMessage> sent = MessageStore.getInstance().getMessages(B);
        assertEquals("app.log", sent.get(0).fileName);
        assertEquals(MessageKind.TYPE_VIDEO, sent.get(1).kind);
        assertTrue(sent.get(1).thumbUrl.startsWith(backend.url()));
        // With no address given, the "loc" field falls back to "latitude, longitude" from the fix,
        // giving "39.9, 116.4".
        assertTrue(sent.get(2).content, sent.get(2).content.contains("|||long=116.4|||lat=39.9|||loc=39.9, 116.4"));
    }

    @Test
    public void aSendEndsFailedAfterItsTimeoutWhenTheServerDoesNotAnswer() throws Exception {
        login(A, "secret1");
        IMMessageListActivity chat = open(B);
        // The server is frozen after login, so the session stays open but no acknowledgement comes
        // back.
        signal("STOP");
        try {
            send(chat, "are you there");
            waitFor(() -> shown(chat).size() == 1);
            // The first label is read before the timeout, while the message is still pending.
            assertEquals("Sending", rowStatus(chat, 0));
            waitFor(() -> shown(chat).get(0).status == MessageStatus.STATUS_ERROR);
            assertEquals("Failed", rowStatus(chat, 0));
            // The toast is awaited separately because it may appear after the status change.
            waitFor(() -> "send message timeout".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Resuming in finally matters: a frozen server would make every later test fail at
            // login.
            signal("CONT");
        }
    }

    @Test
    public void twoSelectedMessagesAreForwardedAndOneDeletedFromTheMultiSelectBar() throws Exception {
        // The third user's id is B + 1, which ends in 2, so it cannot match A or B of this test.
        String c = String.valueOf(Long.parseLong(B) + 1);
        backend.accounts.addAccount(c, c, "secret3");
        login(A, "secret1");
        // Opening a chat with the third user creates the conversation that the forward picker
        // lists as a target.
        open(c);
        IMMessageListActivity chat = open(B);
        for (String text : new String[]{"one", "two", "three"}) {
            send(chat, text);
        }
        waitFor(() -> shown(chat).size() == 3 && shown(chat).stream().allMatch(m -> m.status == MessageStatus.STATUS_SENT));
        ListView list = chat.findViewById(R.id.im_message__list);
        // Item 0 of the bubble menu starts multi-select with row 0 chosen and shows the bar with
        // forward and delete.
        longPress(chat, 0, 0);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.copymorelayout).getVisibility());
        // Clicking a row while multi-select is active adds it to the choice, giving two entries in
        // SelectDataMap.
        list.getAdapter().getView(1, null, list).performClick();
        chat.findViewById(R.id.txt_forward).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(2, ((Map<?, ?>) pick.getSerializableExtra("SelectDataMap")).size());
        ContactMsgCenterActivity2 picker = Robolectric.buildActivity(ContactMsgCenterActivity2.class, pick).setup().get();
        ListView targets = picker.findViewById(R.id.im_forward_list);
        for (int i = 0; i < targets.getCount(); i++) {
            // Targets are matched by the short name GroupDetailCache gives the third user, because
            // the picker lists names rather than ids.
            if (GroupDetailCache.getInstance(picker).getShortName(c).equals(targets.getItemAtPosition(i))) {
                targets.performItemClick(null, i, i);
            }
        }
        // The chat screen gets RESULT_OK with no data and must close the multi-select bar and
        // forward the chosen messages itself.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, null);
        assertEquals(View.GONE, chat.findViewById(R.id.copymorelayout).getVisibility());
        // Only acknowledged copies are counted, so the check waits for both forwards to be sent,
        // not just stored.
        waitFor(() -> MessageStore.getInstance().getMessages(c).stream().filter(m -> m.status == MessageStatus.STATUS_SENT).count() == 2);
        assertEquals("one", MessageStore.getInstance().getMessages(c).get(0).content);
        assertEquals("two", MessageStore.getInstance().getMessages(c).get(1).content);

        // Row 2 holds "three"; choosing it through multi-select and deleting it leaves two rows
        // both on screen and in the store.
        longPress(chat, 2, 0);
        chat.findViewById(R.id.tex_del).performClick();
        // Deletion needs the confirmation dialog's positive button; without it nothing is removed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shown(chat).size() == 2);
        assertEquals(2, MessageStore.getInstance().getMessages(B).size());
        assertEquals("two", shown(chat).get(1).content);
        // The deleted message is no longer chosen: the next forward has only the newly chosen one.
        longPress(chat, 0, 0);
        chat.findViewById(R.id.txt_forward).performClick();
        assertEquals(1, ((Map<?, ?>) shadowOf(chat).getNextStartedActivityForResult().intent.getSerializableExtra("SelectDataMap")).size());
    }

    /** Long-presses the row and picks the menu's item (0 choose several, 1 quote, 2 recall). */
    static void longPress(IMMessageListActivity chat, int row, int item) {
        // getView inflates a fresh row for the position, and its long-click opens the menu dialog,
        // which is then found through ShadowAlertDialog.
        ListView list = chat.findViewById(R.id.im_message__list);
        list.getAdapter().getView(row, null, list).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    @Test
    public void severalFilesPickedFromPhoneStorageAreAllSent() throws Exception {
        login(A, "secret1");
        IMMessageListActivity chat = open(B);
        chat.findViewById(R.id.im_input_more).performClick();
        chat.findViewById(R.id.im_more_file).performClick();
        // The popup is found through the application's shadow because it is shown outside the
        // activity's own views.
        ViewGroup menu = (ViewGroup) shadowOf(chat.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("Phone storage", ((TextView) menu.getChildAt(1)).getText().toString());
        menu.getChildAt(1).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(10020, picker.requestCode);
        // Two files are returned the way a multi-select document picker returns them: the first as
        // the intent's data and both in its ClipData.
        Uri one = Uri.fromFile(file("protokoll.txt", "minutes".getBytes()));
        ClipData clip = ClipData.newRawUri(null, one);
        clip.addItem(new ClipData.Item(Uri.fromFile(file("budget.csv", "1;2".getBytes()))));
        Intent picked = new Intent().setData(one);
        picked.setClipData(clip);
        shadowOf(chat).receiveResult(picker.intent, Activity.RESULT_OK, picked);
        waitFor(() -> shown(chat).size() == 2 && shown(chat).stream().allMatch(m -> m.status == MessageStatus.STATUS_SENT));
        // A set is compared because the two uploads may finish in either order.
        assertEquals(Set.of("protokoll.txt", "budget.csv"),
                MessageStore.getInstance().getMessages(B).stream().map(m -> m.fileName).collect(Collectors.toSet()));
    }

    @Test
    public void aQuoteLeadsToItsOriginalAndAnOwnMessageIsRecalledFromTheBubblesMenu() {
        login(A, "secret1");
        IMMessageListActivity chat = open(B);
        send(chat, "original");
        waitFor(() -> shown(chat).size() == 1 && shown(chat).get(0).status == MessageStatus.STATUS_SENT);
        // Twelve fillers push the original far enough up that scrolling to the last row moves the
        // first visible position away from 0.
        for (int i = 0; i < 12; i++) {
            send(chat, "filler " + i);
        }
        waitFor(() -> shown(chat).size() == 13 && shown(chat).stream().allMatch(m -> m.status == MessageStatus.STATUS_SENT));
        longPress(chat, 0, 1);
        // The quote shows as the input's hint in the form "sender:text" with no space, while the
        // sent bubble below shows "sender: text".
        assertEquals(A + ":original", ((TextView) chat.findViewById(R.id.im_input_text)).getHint().toString());
        send(chat, "about that");
        waitFor(() -> shown(chat).size() == 14 && shown(chat).get(13).status == MessageStatus.STATUS_SENT);
        ListView list = chat.findViewById(R.id.im_message__list);
        list.setSelection(13);
        // The wait confirms that scrolling happened, so the jump back below is not already
        // satisfied at the start.
        waitFor(() -> list.getFirstVisiblePosition() > 0);
        TextView quote = list.getAdapter().getView(13, null, list).findViewById(R.id.im_item_quote);
        assertEquals(A + ": original", quote.getText().toString());
        // Clicking the quote must scroll the list back to the quoted original at row 0.
        quote.performClick();
        waitFor(() -> list.getFirstVisiblePosition() == 0);

        list.setSelection(13);
        // Item 2 of the bubble menu recalls the message; row 13 is A's own "about that".
        longPress(chat, 13, 2);
        waitFor(() -> MessageStore.getInstance().getMessage(B, shown(chat).get(13).messageId).kind == MessageKind.TYPE_REPEAL);
        // the bubble shown is redrawn
        waitFor(() -> "The message was recalled".equals(((TextView) list.getChildAt(13 - list.getFirstVisiblePosition())
                .findViewById(R.id.im_item_content)).getText().toString()));
    }

    @Test
    public void anAppNoticeRaisesTheAppsBadge() throws Exception {
        login(A, "secret1");
        XMPPTCPConnection phoneOfB = phone(B, backend.accounts.getAccount(B).imPassword);
        try {
            // An extended message of type 50 is an app notice for app_id a1; it is sent before an
            // ordinary "hi" from B.
            phoneOfB.sendStanza(new Message(JidCreate.entityBareFrom(A + "@localhost"),
                    ChatMessage.EXTEND_HEAD + "|||type=50|||app_id=a1|||upd_time=2026-12-01 09:00:00"));
            phoneOfB.sendStanza(new Message(JidCreate.entityBareFrom(A + "@localhost"), "hi"));
            // The badge count is read from AppController's notice map, which the incoming notice
            // is expected to fill.
            AppController apps = new AppController(org.robolectric.RuntimeEnvironment.getApplication());
            waitFor(() -> apps.getNotiMap().containsKey("a1"));
            assertEquals(1, apps.getNotiMap().get("a1").num);
            // the notice stays out of the chat when it is opened again
            waitFor(() -> MessageStore.getInstance().getMessages(B).size() == 2);
            IMMessageListActivity chat = open(B);
            // the read reports on opening are acknowledged before this message sent after them
            send(chat, "ok");
            waitFor(() -> shown(chat).size() == 2 && shown(chat).get(1).status == MessageStatus.STATUS_SENT);
            // One more second of looper time lets any pending redraw run, so a late row for the
            // notice would be caught by the next check.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals(Arrays.asList("hi", "ok"), shown(chat).stream().map(m -> m.content).collect(Collectors.toList()));
        } finally {
            phoneOfB.disconnect();
        }
    }

    @Test
    public void afterTheAppStartsAgainTheMainScreenBringsBackTheStoredChatsAndTheConnection() {
        login(A, "secret1");
        send(open(B), "hello");
        ChatMessage inGroup = new ChatMessage();
        inGroup.messageId = "m9";
        // A message stored under group id g9 gives the restart a second, group conversation to
        // bring back.
        MessageStore.getInstance().insert("g9", "g9", inGroup, ChatType.GROUP);
        waitFor(() -> MessageStore.getInstance().getMessages(B).size() == 1);
        // a new start: no conversation held, not connected
        ImDataManager.getInstance().getSessionMap().clear();
        AccountManager.getInstance().logout();
        waitFor(() -> !AccountManager.getInstance().isOnline());

        // Only building the main screen is expected to reload the sessions from storage and
        // reconnect.
        Robolectric.buildActivity(FragmentMainActivity.class).setup();
        waitFor(() -> ImDataManager.getInstance().getSessionMap().containsKey(B) && AccountManager.getInstance().isOnline());
        assertEquals(ChatType.P2P, ImDataManager.getInstance().getSessionMap().get(B).type);
        assertEquals(ChatType.GROUP, ImDataManager.getInstance().getSessionMap().get("g9").type);
    }

    @Test
    public void aShareIsSentOnOpenAndFollowedByTheShareDialog() {
        login(A, "secret1");
        // Launch mode 10 with "parseMsg" and a TYPE_TEXT ordinal has the screen send the text as
        // soon as it opens, without any input.
        ActivityController<IMMessageListActivity> c = Robolectric.buildActivity(IMMessageListActivity.class,
                new Intent().putExtra("data", B).putExtra("mLaunchMode", 10).putExtra("parseMsg", "look at this")
                        .putExtra("contentType", MessageKind.TYPE_TEXT.ordinal())).setup();
        // This controller is built without open, so it is added to screens by hand to be torn
        // down.
        screens.add(c);
        waitFor(() -> shown(c.get()).size() == 1 && shown(c.get()).get(0).status == MessageStatus.STATUS_SENT);
        assertEquals("look at this", MessageStore.getInstance().getMessages(B).get(0).content);
        assertEquals("Shared", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void readReportsAndRecallsReachTheOtherUser() {
        login(A, "secret1");
        IMMessageListActivity chat = open(B);
        send(chat, "read me");
        waitFor(() -> shown(chat).size() == 1 && shown(chat).get(0).status == MessageStatus.STATUS_SENT);
        String id = shown(chat).get(0).messageId;

        login(B, "secret2");
        // B's store keys the conversation by A, so getMessage(A, id) finds the message under the
        // same id A sent it with.
        waitFor(() -> MessageStore.getInstance().getMessage(A, id) != null);
        // Opening the chat with A is what marks the message read and makes B send a read report.
        open(A);
        waitFor(() -> MessageStore.getInstance().getMessage(A, id).readStatus == ChatMessage.ReadStatus.READ);

        login(A, "secret1");
        // Logging A in again delivers B's read report, which turns A's stored copy READ and its
        // row label "Read".
        waitFor(() -> MessageStore.getInstance().getMessage(B, id).readStatus == ChatMessage.ReadStatus.READ);
        assertEquals("Read", rowStatus(open(B), 0));
        // The recall is sent directly through MessageSender rather than through the menu.
        MessageSender.getInstance().sendRepeal(B, id, false);

        login(B, "secret2");
        // B picks up the recall on its next login, and the stored message becomes TYPE_REPEAL in
        // place under the same id.
        waitFor(() -> MessageStore.getInstance().getMessage(A, id).kind == MessageKind.TYPE_REPEAL);
        IMMessageListActivity other = open(A);
        ListView list = other.findViewById(R.id.im_message__list);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("The message was recalled", ((TextView) row.findViewById(R.id.im_item_content)).getText().toString());
    }

    @Test
    public void aPublicAccountIsFollowedFromItsChat() {
        // The public account exists only on the test backend, and its chat shows a follow bar
        // until the user follows.
        backend.chat.addPublicAccount("gz100", "City News");
        login(A, "secret1");
        IMMessageListActivity chat = open("gz100");
        View bar = chat.findViewById(R.id.im_message_publicaccount_rl);
        assertEquals(View.VISIBLE, bar.getVisibility());
        chat.findViewById(R.id.public_account_tv).performClick();
        waitFor(() -> bar.getVisibility() == View.GONE);
        // The backend records the follow, so the check covers the request and not just the hidden
        // bar.
        assertTrue(backend.chat.follows(A, "gz100"));
        assertEquals("Followed", ShadowToast.getTextOfLatestToast());
    }

    static void hangUpAll() {
        // Every call on the linphone core is ended, so the in-call bar has no call left to show.
        for (Call call : LinphoneUtil.getCore().getCalls()) {
            LinphoneUtil.getCore().terminate(call);
        }
    }

    @Test
    public void theInCallBarFollowsTheSipCall() {
        // SIP_ENABLED is a static flag, so it is reset in finally to keep SIP off for the tests
        // that follow.
        AppConfig.SIP_ENABLED = true;
        try {
            login(A, "secret1");
            IMMessageListActivity chat = open(B);
            View bar = chat.findViewById(R.id.incallstatusbar);
            // Leftover calls are ended first so that the bar starts hidden before a call is made.
            hangUpAll();
            waitFor(() -> bar.getVisibility() == View.GONE);
            // Placing a call from the chat must make the bar visible; ending it must hide the bar
            // again.
            new SipCallManager(chat).startCall("B", B);
            waitFor(() -> bar.getVisibility() == View.VISIBLE);
            hangUpAll();
            waitFor(() -> bar.getVisibility() == View.GONE);
        } finally {
            AppConfig.SIP_ENABLED = false;
        }
    }

    @Test
    public void aDraftIsKeptAndSelfChatRefused() {
        login(A, "secret1");
        // This controller is destroyed by the test itself and not added to screens, so tearDown
        // does not destroy it a second time.
        ActivityController<IMMessageListActivity> c = Robolectric.buildActivity(IMMessageListActivity.class,
                new Intent().putExtra("data", B)).setup();
        ((TextView) c.get().findViewById(R.id.im_input_text)).setText("half written");
        c.pause().stop().destroy();
        // After destroy, the screen's handler must hold no pending redraw callback, or the
        // destroyed activity would keep being redrawn.
        assertFalse("the redraw tick stops with the screen", c.get().uiHandler.hasCallbacks(c.get().refreshRunnable));
        // A new screen for the same peer must restore the text typed before the old one closed.
        assertEquals("half written", ((TextView) open(B).findViewById(R.id.im_input_text)).getText().toString());

        IMMessageListActivity self = Robolectric.buildActivity(IMMessageListActivity.class,
                new Intent().putExtra("data", A)).create().get();
        assertTrue(self.isFinishing());
        assertEquals("You cannot chat with yourself", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void senderRules() throws Exception {
        login(A, "secret1");
        MessageSender sender = MessageSender.getInstance();
        File video = file("clip.mp4", new byte[]{1, 2, 3});
        // sendVideo returns null when its thumbnail file does not exist, here "/none/thumb.jpg",
        // even though the video file is present.
        assertNull("a video without its thumbnail is refused", sender.sendVideo(B, "/none/thumb.jpg", video.getPath(), ChatType.P2P));
        ChatMessage one = sender.sendWithType(B, "to one", MessageKind.TYPE_TEXT);
        // A comma-separated list of peers makes this a batch send, which the backend records in
        // its batches list.
        ChatMessage two = sender.sendWithType(B + "," + A, "to two", MessageKind.TYPE_TEXT);
        List<MessageStatus> locStatus = new CopyOnWriteArrayList<>();
        // Only location messages are recorded, and from whichever thread reports their status.
        // CopyOnWriteArrayList keeps the test thread's later reads consistent with those writes.
        MessageStatusListener listener = (m, t, st) -> {
            if (m.kind == MessageKind.TYPE_LOC) {
                locStatus.add(m.status);
            }
        };
        ImDbManager.getInstance().getListenerManager().addStatusListener(listener);
        // The map picture path is null, so the message must be sent without a picture instead of
        // being marked failed first.
        ChatMessage loc = sender.sendLocationWithPath(B, "bd09ll", "116.4", "39.9", "Office", "Main St", null, ChatType.P2P);
        waitFor(() -> one.status == MessageStatus.STATUS_SENT && two.status == MessageStatus.STATUS_SENT
                && loc.status == MessageStatus.STATUS_SENT);
        // The listener is removed before the assertions so it is not left registered when they
        // fail.
        ImDbManager.getInstance().getListenerManager().removeStatusListener(listener);
        assertFalse("a location without its map picture is not failed first", locStatus.contains(MessageStatus.STATUS_ERROR));
        assertEquals("only the batch goes to the backend's batch send", 1, backend.chat.batches.size());
        // The one recorded batch carries the batch message's id as "msgid"; the single-peer and
        // location sends never reach the batch endpoint.
        assertEquals(two.messageId, backend.chat.batches.get(0).optString("msgid"));
    }
}
