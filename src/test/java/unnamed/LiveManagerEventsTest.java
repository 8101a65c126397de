/*
 * Feeds live-stream event maps from a local BackendServer into LiveManager.handleLiveEvent. It
 * checks the rooms returned by getRoom and the calls made to the LISTENER_IM_LIVE_OP listener.
 * Setup adds two accounts sharing groups g1 and g2, starts a live in g1 as the owner, clears the
 * LiveManager singleton and logs in as the member. Only then does it take a fresh instance, so the
 * manager works as the member. Every listener call is appended to ops, and the tests assert on its
 * size and order.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.ralreno.backend.AccountsBackend;
import com.ralreno.backend.BackendServer;
import com.ralreno.backend.LiveBackend;
import com.ralreno.core.util.AppConfig;
import com.ralreno.oncon.application.LoginHelper;
import com.ralreno.oncon.application.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Live events (types 59/60) as the message path hands them to LiveManager.handleLiveEvent. */
@RunWith(RobolectricTestRunner.class)
public class LiveManagerEventsTest {

    private BackendServer backend;
    private AccountsBackend.Account owner, member;
    private LiveBackend.Live live;
    private LiveManager manager;
    /**
     * One map per listener call, in arrival order.
     */
    private final List<HashMap<String, String>> ops = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start(0);
        // The app is pointed at this local backend before the login below uses it.
        AppConfig.setServerUrl(backend.url());
        owner = backend.accounts.addAccount("13800000001", "13800000001", "secret1");
        member = backend.accounts.addAccount("13800000002", "13800000002", "secret2");
        backend.groups.addGroup("g1", owner.mobile, member.mobile);
        backend.groups.addGroup("g2", owner.mobile, member.mobile);
        live = backend.live.startLive("g1", owner.username);
        // Drops any LiveManager left by an earlier test, so getInstance below builds one after
        // login.
        LiveManager.release();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> results = new ArrayList<>();
        LoginHelper.login(activity, member.username, "secret2", "0086", false, (code, msg, s) -> results.add(code));
        Await.until(() -> results.contains("0"));
        manager = LiveManager.getInstance();
        MyApplication.getInstance().addListener("LISTENER_IM_LIVE_OP", (LiveOpListener) ops::add);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void type59AddsCountsAndRemovesOthersLivesAndDropsOwn() throws Exception {
        LiveBackend.Live own = backend.live.startLive("g2", member.username);
        // Event for the member's own live in g2. The closing asserts show that it creates no room
        // and makes no listener call.
        manager.handleLiveEvent(backend.live.event(own.liveId, "1"));

        HashMap<String, String> started = backend.live.event(live.liveId, "1");
        // Even without the creator username the room must get a creator, which is owner.mobile as
        // asserted below.
        started.remove("liveCreatorUsername");
        manager.handleLiveEvent(started);
        Await.until(() -> ops.size() == 1);
        assertEquals("g1", ops.get(0).get("groupId"));
        assertEquals(owner.mobile, manager.getRoom("g1").creator);

        ChatParams room = manager.getRoom("g1");
        LiveViewer viewer = new LiveViewer();
        viewer.liveId = live.liveId;
        new VideoLiveService(MyApplication.getInstance()).viewLive(viewer);
        // After one viewer joins through VideoLiveService, this event sets viewerNum to 1 on the
        // room object already held.
        manager.handleLiveEvent(backend.live.event(live.liveId, "4"));
        assertEquals("1", room.viewerNum);

        backend.live.endLive(live.liveId);
        // Once the backend has ended the live, this event removes the g1 room and brings the third
        // listener call. One more call arrives between the start event and this one.
        manager.handleLiveEvent(backend.live.event(live.liveId, "2"));
        assertNull(manager.getRoom("g1"));
        assertEquals("g1", ops.get(2).get("groupId"));
        assertNull(manager.getRoom("g2"));
        assertEquals(3, ops.size());
    }

    @Test
    public void type60DropsExpiredEventsSetsPushStatusAndRemoves() {
        // The room comes from loadRooms rather than a start event, so type 60 is tested against a
        // room already held.
        manager.loadRooms();
        Await.until(() -> manager.getRoom("g1") != null);
        HashMap<String, String> event = new HashMap<>();
        event.put("type", "60");
        event.put("liveId", live.liveId);
        event.put("opType", "5");
        // An expireTime in the past makes the whole event ignored, with no listener call.
        event.put("expireTime", "2000-01-01 00:00:00");
        manager.handleLiveEvent(event);
        assertEquals(0, ops.size());

        event.put("expireTime", "2999-01-01 00:00:00");
        // With a future expiry, opType 9 updates the room in place and sets pushStatus to 0.
        event.put("opType", "9");
        manager.handleLiveEvent(event);
        assertEquals("0", manager.getRoom("g1").pushStatus);

        event.put("opType", "5");
        // With a future expiry, opType 5 removes the g1 room and notifies the listener.
        manager.handleLiveEvent(event);
        assertNull(manager.getRoom("g1"));
        assertEquals("g1", ops.get(1).get("groupId"));

        HashMap<String, String> other = new HashMap<>();
        other.put("type", "61");
        manager.handleLiveEvent(other);
        // Any other type reaches the listener as a map equal to the one passed in.
        assertEquals(other, ops.get(2));
    }
}
