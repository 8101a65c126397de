/*
 * Exercises live broadcasts across the app's screens, the backend's live service and LiveManager,
 * switching between owner and member within one test to see both sides of a live. setUp creates
 * the two accounts and group g1 and releases LiveManager, so a test starts with none until a login
 * creates it. openList reaches the live list through the main menu, keeps its controller for
 * tearDown and waits until the rows match exactly. sendEvent delivers a live event as an extension
 * chat message from the owner's chat connection, which is how the tests stand in for the server's
 * event push; rows reads what the list shows.
 */
package com.ralreno.oncon.app.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.widget.ListView;

import com.ralreno.backend.AccountsBackend;
import com.ralreno.backend.BackendServer;
import com.ralreno.backend.LiveBackend;
import com.ralreno.core.util.AppConfig;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.FragmentMainActivity;
import com.ralreno.oncon.application.LoginHelper;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.PersonAppData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppController;
import unnamed.Await;
import unnamed.ChatParams;
import unnamed.LiveManager;

@RunWith(RobolectricTestRunner.class)
public class LiveJobsTest {

    private BackendServer backend;
    private AccountsBackend.Account owner, member;
    /**
     * Every list screen a test opens, kept so tearDown can end their lifecycles before the server
     * stops.
     */
    private final List<ActivityController<LiveListActivity>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start(0);
        AppConfig.setServerUrl(backend.url());
        owner = backend.accounts.addAccount("13800000001", "13800000001", "secret1");
        member = backend.accounts.addAccount("13800000002", "13800000002", "secret2");
        backend.groups.addGroup("g1", owner.mobile, member.mobile);
        LiveManager.release();
    }

    @After
    public void tearDown() {
        for (ActivityController<LiveListActivity> screen : screens) {
            // Walked through pause, stop and destroy in that order, as the lifecycle requires.
            screen.pause().stop().destroy();
        }
        backend.stop();
    }

    private void login(AccountsBackend.Account a) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A LiveManager instance means someone is already logged in, so that user is logged out
        // first and the new login runs from a fresh host.
        if (LiveManager.getInstance() != null) {
            LoginHelper.logout(host, null, 0, false, true);
            host = Robolectric.buildActivity(Activity.class).setup().get();
        }
        List<String> results = new ArrayList<>();
        LoginHelper.login(host, a.username, a.password, "0086", false, (code, msg, s) -> results.add(code));
        Await.until(() -> results.contains("0"));
    }

    /** The live list screen, as the main screen's menu opens it, once it shows the given rows. */
    private ListView openList(String... rows) {
        FragmentMainActivity main = Robolectric.buildActivity(FragmentMainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.live_list_menu);
        ActivityController<LiveListActivity> screen = Robolectric.buildActivity(LiveListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        screens.add(screen);
        ListView list = screen.get().findViewById(R.id.live_list);
        // The wait needs the rows in this exact order; with no rows given, it waits for an empty
        // list.
        Await.until(() -> rows(list).equals(java.util.Arrays.asList(rows)));
        return list;
    }

    private void sendEvent(java.util.Map<String, String> event, AccountsBackend.Account to) {
        // The body is the extension head followed by "|||key=value" for each entry in the map's
        // order; for example a map of a=1 and b=2 gives the head then |||a=1|||b=2.
        StringBuilder body = new StringBuilder(unnamed.ChatMessage.EXTEND_HEAD);
        for (java.util.Map.Entry<String, String> e : event.entrySet()) {
            body.append("|||").append(e.getKey()).append('=').append(e.getValue());
        }
        try {
            // Sent from the owner's chat account and disconnected right after; checked exceptions
            // are rethrown unchecked so callers need no throws clause.
            org.jivesoftware.smack.tcp.XMPPTCPConnection server = com.ralreno.oncon.app.im.ui.ChatTest.phone(owner.username, owner.imPassword);
            server.sendStanza(new org.jivesoftware.smack.packet.Message(
                    org.jxmpp.jid.impl.JidCreate.entityBareFrom(to.username + "@localhost"), body.toString()));
            server.disconnect();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // A list that has no adapter yet gives an empty list.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            rows.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return rows;
    }

    /** The group owner starts a live from the group chat's panel (camera and microphone granted). */
    private LiveBackend.Live startFromChatPanel(Activity chat) {
        // Plugin app data that AppController treats as the live app; handleSpecialApp returns true
        // when it took the request. The live is then read back from the server once it exists for
        // g1.
        PersonAppData app = new PersonAppData();
        app.app_type = "plugin";
        app.app_load_url = "plugin://live";
        app.app_id = "yx_appid2019103014071166202";
        assertTrue(new AppController(chat).handleSpecialApp(app, "g1"));
        Await.until(() -> backend.live.getOngoingLive("g1") != null);
        return backend.live.getOngoingLive("g1");
    }

    @Test
    public void ownersLiveIsListedWatchedCountedAndEndedForBoth() {
        login(owner);
        // The grant comes before starting, because a start without camera and microphone only asks
        // for permissions.
        shadowOf(MyApplication.getInstance()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        LiveBackend.Live live = startFromChatPanel(Robolectric.buildActivity(Activity.class).setup().get());
        assertEquals(owner.mobile, live.creatorMobile);
        // The room is known locally only after the start has gone through, and the owner is then
        // broadcasting.
        Await.until(() -> LiveManager.getInstance().getRoom("g1") != null);
        assertTrue(LiveManager.getInstance().isLiveActive());

        login(member);
        ListView list = openList("g1: 0 viewers");
        shadowOf(list).performItemClick(0);
        // Clicking the row makes the member a viewer on the server, recorded under the member's
        // uuid.
        Await.until(() -> live.viewers.containsKey(member.uuid));
        Await.until(() -> LiveManager.getInstance().isLiveOpened(live.liveId));
        // The event reaches the member as a chat message, as the server sends it.
        sendEvent(backend.live.event(live.liveId, "4"), member);
        // The viewer count on the row changes only when the event arrives, not when the viewer
        // joins.
        Await.until(() -> "[g1: 1 viewers]".equals(rows(list).toString()));

        login(owner);
        ListView ownList = openList("g1: 1 viewers");
        // The owner's long press ends the live; the server records a close time and the row
        // disappears.
        ownList.getOnItemLongClickListener().onItemLongClick(ownList, null, 0, 0);
        Await.until(() -> !live.closedAt.isEmpty());
        Await.until(() -> rows(ownList).isEmpty());

        login(member);
        openList();
        // Fed straight to LiveManager, this event drops the ended live's room.
        LiveManager.getInstance().handleLiveEvent(backend.live.event(live.liveId, "2"));
        assertNull(LiveManager.getInstance().getRoom("g1"));
    }

    @Test
    public void liveStartsOnlyWithCameraAndMicrophoneAndLeavingEndsIt() {
        login(owner);
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        PersonAppData app = new PersonAppData();
        app.app_type = "plugin";
        app.app_load_url = "plugin://live";
        app.app_id = "yx_appid2019103014071166202";
        new AppController(chat).handleSpecialApp(app, "g1");
        // Without the grant the start stops at a permission request, and the server has no live.
        Await.until(() -> shadowOf(chat).getLastRequestedPermission() != null);
        assertNull(backend.live.getOngoingLive("g1"));

        shadowOf(MyApplication.getInstance()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        LiveBackend.Live live = startFromChatPanel(chat);
        ListView list = openList("g1: 0 viewers");
        // The title's right button leaves the list; for the owner this also ends the live and
        // disconnects.
        list.getRootView().findViewById(R.id.common_title_TV_right).performClick();
        Await.until(() -> !live.closedAt.isEmpty());
        Await.until(() -> rows(list).isEmpty());
        assertFalse(LiveManager.getInstance().isConnected());
    }

    @Test
    public void broadcastStopsWhenItsHeartbeatFindsTheLiveEnded() {
        login(owner);
        shadowOf(MyApplication.getInstance()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        LiveBackend.Live live = startFromChatPanel(Robolectric.buildActivity(Activity.class).setup().get());
        Await.until(() -> LiveManager.getInstance().getRoom("g1") != null);
        // The heartbeat time is reset so a new heartbeat can be detected. idle30s advances the
        // main looper 30 seconds on each check until one has been sent.
        live.lastHeartbeat = 0;
        Await.until(() -> idle30s() && live.lastHeartbeat > 0);
        assertTrue(LiveManager.getInstance().isConnected());

        backend.live.endLive(live.liveId);
        // After the server ends the live, the next heartbeat disconnects the broadcast and removes
        // the room.
        Await.until(() -> idle30s() && !LiveManager.getInstance().isConnected());
        assertNull(LiveManager.getInstance().getRoom("g1"));
    }

    private static boolean idle30s() {
        // Returns true so it can sit inside an Await condition and move the clock forward on every
        // poll.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        return true;
    }

    @Test
    public void roomListAndOneRoomAreRefreshedWithTheirNotices() throws Exception {
        backend.groups.addGroup("g2", owner.mobile, member.mobile);
        // Started on the server before the member logs in, so the first load already finds it.
        LiveBackend.Live first = backend.live.startLive("g1", owner.username);
        login(member);
        List<String> heard = new ArrayList<>();
        LiveManager.LiveEventListener listener = new LiveManager.LiveEventListener() {
            public void onRoomsLoaded() {
                heard.add("loaded");
            }

            public void onLiveAdded(String liveId, String groupId) {
                heard.add("added " + groupId);
            }

            public void onLiveChanged(String liveId, String groupId) {
                heard.add("changed " + groupId);
            }
        };
        LiveManager.addListener(listener);
        try {
            LiveManager.getInstance().loadRooms();
            Await.until(() -> heard.contains("loaded"));
            assertEquals(first.liveId, LiveManager.getInstance().getRoom("g1").liveId);

            backend.live.endLive(first.liveId);
            LiveBackend.Live second = backend.live.startLive("g2", owner.username);
            heard.clear();
            LiveManager.getInstance().refreshRooms();
            Await.until(() -> heard.size() == 2);
            // A refresh reports the ended g1 live as changed before the new g2 live as added, and
            // the ended one is dropped locally.
            assertEquals("[changed g1, added g2]", heard.toString());
            assertNull(LiveManager.getInstance().getRoom("g1"));

            backend.live.endLive(second.liveId);
            LiveBackend.Live third = backend.live.startLive("g2", member.username);
            heard.clear();
            // Refreshing one room reports loaded and picks up the new live in g2.
            LiveManager.getInstance().refreshRoom("g2");
            Await.until(() -> heard.contains("loaded"));
            assertEquals(third.liveId, LiveManager.getInstance().getRoom("g2").liveId);
        } finally {
            LiveManager.removeListener(listener);
        }
    }

    @Test
    public void watchingPausesWithTheScreenAndLeaves() throws Exception {
        LiveBackend.Live live = backend.live.startLive("g1", owner.username);
        login(member);
        ListView list = openList("g1: 0 viewers");
        shadowOf(list).performItemClick(0);
        Await.until(() -> LiveManager.getInstance().isLiveActive());
        ActivityController<LiveListActivity> screen = screens.get(0);
        // Pausing the screen pauses watching and resuming restarts it, with no wait needed in
        // between.
        screen.pause();
        assertFalse(LiveManager.getInstance().isLiveActive());
        screen.resume();
        assertTrue(LiveManager.getInstance().isLiveActive());

        LiveManager.getInstance().loadRoomDetail("g1");
        ChatParams room = LiveManager.getInstance().getRoom("g1");
        // The room detail separates viewers (the member) from non-viewers (the owner), and
        // queryLive reports "1" for g1.
        Await.until(() -> room.nonViewers != null && "1".equals(LiveManager.getInstance().queryLive("g1")));
        assertEquals(member.uuid, room.viewers.get(0).viewer);
        assertEquals(owner.uuid, room.nonViewers.get(0).viewer);

        // A viewer leaving disconnects only the member; the live itself stays open.
        list.getRootView().findViewById(R.id.common_title_TV_right).performClick();
        assertFalse(LiveManager.getInstance().isConnected());
        assertTrue(live.closedAt.isEmpty());
    }

    @Test
    public void ownerLeavesStartingLivesToHimself() {
        login(owner);
        // Closing the room sets g1's live right to "0", so only the owner may start lives.
        LiveManager.getInstance().closeRoom("g1");
        Await.until(() -> "0".equals(LiveManager.getInstance().queryLive("g1")));
        assertEquals("0", backend.live.getLiveRight("g1"));

        login(member);
        shadowOf(MyApplication.getInstance()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ChatParams room = new ChatParams();
        room.groupId = "g1";
        LiveManager.getInstance().startLiveWithPermission(Robolectric.buildActivity(Activity.class).setup().get(), room);
        // The member is refused both starting a live and opening the room, and no live is created.
        Await.until(() -> "no right to start a live".equals(ShadowToast.getTextOfLatestToast()));
        LiveManager.getInstance().openRoom("g1");
        Await.until(() -> "not the group owner".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(backend.live.getOngoingLive("g1"));
    }
}
