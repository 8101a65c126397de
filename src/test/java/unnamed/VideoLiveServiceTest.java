package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ralreno.backend.AccountsBackend;
import com.ralreno.backend.BackendServer;
import com.ralreno.backend.LiveBackend;
import com.ralreno.core.util.AppConfig;
import com.ralreno.oncon.app.im.data.ImDataManager;
import com.ralreno.oncon.application.LoginHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoLiveServiceTest {

    private BackendServer backend;
    private AccountsBackend.Account owner, member;
    private Activity activity;
    private VideoLiveService service;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start(0);
        // Set before the login below, so that the login and the service reach this run's server.
        AppConfig.setServerUrl(backend.url());
        owner = backend.accounts.addAccount("13800000001", "13800000001", "secret1");
        member = backend.accounts.addAccount("13800000002", "13800000002", "secret2");
        // Both accounts are in both groups, so either one may start or view a live in g1 or g2.
        backend.groups.addGroup("g1", owner.mobile, member.mobile);
        backend.groups.addGroup("g2", owner.mobile, member.mobile);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> results = new ArrayList<>();
        // The login answers through the callback; only its codes are collected, and "0" is waited
        // for as success.
        LoginHelper.login(activity, owner.username, "secret1", "0086", false, (code, msg, s) -> results.add(code));
        Await.until(() -> results.contains("0"));
        // Built only after the login has succeeded, so its calls carry the owner's session.
        service = new VideoLiveService(activity);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * The service fills in the ChatParams it is given, so callers read liveId, creator and
     * liveState from the returned object.
     */
    private ChatParams startLive(String groupId, String name) {
        ChatParams live = new ChatParams();
        live.groupId = groupId;
        live.liveName = name;
        assertTrue(service.startLive(live).isSuccess());
        return live;
    }

    /**
     * Formats the lives as "liveId@groupId" in list order, e.g. "[42@g2]", so a whole list is
     * checked in one assertion.
     */
    private static String ids(LiveListResult result) {
        List<String> ids = new ArrayList<>();
        for (ChatParams live : result.lives) {
            ids.add(live.liveId + "@" + live.groupId);
        }
        return ids.toString();
    }

    @Test
    public void listsKeepTheLivesOfTheirKind() throws Exception {
        ChatParams mine = startLive("g1", "Weekly");
        service.endLive(mine);
        // An ongoing live in g2 that the member created. The owner's ended live is in g1.
        LiveBackend.Live others = backend.live.startLive("g2", member.username);
        LiveQuery query = new LiveQuery();

        // Each query gets its own result object, so each assertion reads only what that query
        // filled in.
        LiveListResult result = new LiveListResult();
        query.groupId = "g2";
        service.getOngoingLive(query, result);
        assertEquals("[" + others.liveId + "@g2]", ids(result));
        // An empty groupId runs the "my" lists over every group: the member's ongoing live in g2
        // and the owner's ended live in g1.
        query.groupId = "";
        service.getMyOngoingLives(query, result = new LiveListResult());
        assertEquals("[" + others.liveId + "@g2]", ids(result));
        service.getMyClosedLives(query, result = new LiveListResult());
        assertEquals("[" + mine.liveId + "@g1]", ids(result));
        service.getMyCreatedLives(query, result = new LiveListResult());
        assertEquals("[" + mine.liveId + "@g1]", ids(result));
        // A start time far ahead of every live, so the created-and-closed list is expected to stay
        // unloaded.
        query.startTime = "2999-01-01 00:00:00";
        service.getMyCreatedClosedLives(query, result = new LiveListResult());
        assertFalse(result.loaded);
    }

    @Test
    public void liveIsStartedReadRenamedEndedAndDeleted() {
        ChatParams live = startLive("g1", "Weekly");
        assertEquals(owner.mobile, live.creator);
        assertEquals("1", live.liveState);
        // A second start in g1 while Weekly is still on is refused with this message.
        assertEquals("a live is on in the group", service.startLive(new ChatParams() {{ groupId = "g1"; }}).getMessage());
        assertTrue(service.heartbeat(live).isSuccess());

        live.liveName = "Monthly";
        assertTrue(service.updateLiveName(live).isSuccess());
        ChatParams read = new ChatParams();
        read.liveId = live.liveId;
        assertTrue(service.getLive(read).isSuccess());
        assertEquals("Monthly", read.liveName);
        // The creator name is expected to be the contact short name of the owner's mobile, not the
        // raw mobile.
        assertEquals(ImDataManager.getInstance().getContactController().getShortName(owner.mobile), read.creatorName);

        // Deleting is refused while the live is on. After endLive, heartbeat fails, the delete
        // succeeds and the backend no longer holds the live.
        assertEquals("live is on", service.deleteLive(live.liveId).getMessage());
        assertTrue(service.endLive(live).isSuccess());
        assertFalse(service.heartbeat(live).isSuccess());
        assertTrue(service.deleteLive(live.liveId).isSuccess());
        assertNull(backend.live.getLive(live.liveId));
    }

    @Test
    public void firstEnterHostIsTheOwnersAndPlayShareRightTheCreators() throws Exception {
        assertTrue(service.setFirstEnterHost("1", "g1").isSuccess());
        assertEquals("1", ((JSONObject) service.getFirstEnterHost("g1").getData()).getString("optType"));
        LiveBackend.Live others = backend.live.startLive("g2", member.username);
        // The member created this live, so the owner may not set its play-share right.
        assertEquals("not the creator", service.setPlayShareRight(others.liveId, "1").getMessage());
        ChatParams mine = startLive("g1", "");
        assertTrue(service.setPlayShareRight(mine.liveId, "1").isSuccess());
        assertEquals("1", backend.live.getLive(mine.liveId).playShareRight);
    }

    @Test
    public void audienceCommendsCommentsAndTipsOffOnce() throws Exception {
        LiveBackend.Live live = backend.live.startLive("g1", member.username);
        LiveCommend commend = new LiveCommend();
        commend.liveId = live.liveId;
        assertTrue(service.commendLive(commend).isSuccess());
        // The second commend by the same user is refused, so only one is counted.
        assertFalse(service.commendLive(commend).isSuccess());
        LiveComment comment = new LiveComment();
        comment.liveId = live.liveId;
        comment.content = "hello";
        assertTrue(service.commentLive(comment).isSuccess());
        LiveTipoff tipoff = new LiveTipoff();
        tipoff.liveId = live.liveId;
        tipoff.content = "spam";
        assertTrue(service.tipoffLive(tipoff).isSuccess());
        // Comments and tip-offs are recorded under the uuid of the logged-in owner.
        assertEquals("[" + owner.uuid + ": hello]", live.comments.toString());
        assertEquals("[" + owner.uuid + ": spam]", live.tipoffs.toString());
        // Event "4" of the live reports commendNum "1", the single commend that was accepted.
        assertEquals("1", backend.live.event(live.liveId, "4").get("commendNum"));
    }

    @Test
    public void liveInfoTaskFetchesALivesDetails() throws Exception {
        LiveBackend.Live live = backend.live.startLive("g1", member.username);
        List<Object[]> got = new ArrayList<>();
        new LiveInfoTask(activity, (success, msg, info) -> got.add(new Object[]{success, msg, info})).execute(live.liveId);
        new LiveInfoTask(activity, (success, msg, info) -> got.add(new Object[]{success, msg, info})).execute("nope");
        // The tasks finish in no fixed order, so the loop checks each result by its own success
        // flag.
        Await.until(() -> got.size() == 2);
        for (Object[] r : got) {
            if ((Boolean) r[0]) {
                assertEquals(member.mobile, ((ChatParams) r[2]).creator);
                assertEquals("g1", ((ChatParams) r[2]).groupId);
            } else {
                assertEquals("no such live", r[1]);
            }
        }
        // Exactly one of the two must succeed: the existing live, while "nope" gives "no such
        // live".
        assertTrue((Boolean) got.get(0)[0] ^ (Boolean) got.get(1)[0]);
    }
}
