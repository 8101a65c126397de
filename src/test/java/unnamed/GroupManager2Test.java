/*
 * Tests GroupManager2 against the ContactsTestSupport fixture and a Robolectric activity. It
 * covers three cases: a join-permission refresh with no listener, the enterprise membership check
 * that names members from other enterprises, and saving a QR code image when none can be drawn.
 * Every call is asynchronous, so each test polls with Await.until for the effect instead of
 * asserting straight away.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;

import com.ralreno.oncon.app.im.data.GroupEntity;
import com.ralreno.oncon.app.im.data.ImDataManager;
import com.ralreno.oncon.app.im.group.GroupInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GroupManager2Test {

    /**
     * Backend and account fixture, closed in tearDown after every test.
     */
    private ContactsTestSupport env;
    private GroupManager2 manager;

    @Before
    public void setUp() throws Exception {
        env = new ContactsTestSupport();
        manager = new GroupManager2(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @After
    public void tearDown() {
        env.close();
    }

    @Test
    public void fetchedJoinPermissionIsKeptWithoutAListener() {
        env.backend.groups.addGroup("g1", env.account).inRight = 1;
        ImDataManager.getInstance().reloadGroups();
        GroupEntity group = ImDataManager.getInstance().getGroup("g1");
        // The local value is overwritten so the poll below passes only once the refresh writes
        // back the backend's value 1. A null listener must not stop that write.
        group.inRight = 2;
        manager.refreshInRightAsync(group, null);
        Await.until(() -> group.inRight == 1);
    }

    @Test
    public void enterpriseCheckAddsEtcOnlyForAFifthOutsider() {
        HashMap<String, Object> members = new HashMap<>();
        for (int i = 1; i <= 4; i++) {
            // Adds four members of enterprise E2, named N1 to N4, keyed in the map by their mobile
            // numbers.
            members.put(env.addMember("E2", "" + i, "1390000000" + i, "N" + i, "0").mobile, null);
        }
        // The insider comes last, after the four outsiders.
        members.put(env.addMember("E1", "9", "13900000009", "In", "0").mobile, null);
        GroupEntity group = new GroupEntity();
        group.enterCode = "E1";
        GroupInfo type = new GroupInfo();
        type.typeCode = "2";
        List<String> messages = new ArrayList<>();
        // The group belongs to E1 and has type code 2. Four outsiders and one insider give a
        // message that names only the outsiders, listed N4 to N1.
        manager.checkMembers(group, members, type, (ok, msg) -> messages.add(msg));
        Await.until(() -> messages.size() == 1);
        assertEquals("N4,N3,N2,N1 are not members of the enterprise", messages.get(0));

        members.put(env.addMember("E2", "5", "13900000005", "N5", "0").mobile, null);
        // Refreshes the member cache so the next check sees the newly added fifth outsider.
        GroupDetailCache.getInstance(null).refreshMembers();
        manager.checkMembers(group, members, type, (ok, msg) -> messages.add(msg));
        Await.until(() -> messages.size() == 2);
        // With five outsiders the message still lists four names and adds etc., which four
        // outsiders did not.
        assertEquals("N4,N3,N2,N1 etc. are not members of the enterprise", messages.get(1));
    }

    @Test
    public void qrCodeSaveReportsNoFileWhenNoImageCouldBeMade() {
        List<String> saved = new ArrayList<>();
        // A bare View yields no image, so the callback receives null instead of a file path.
        manager.saveQrCodeImage(new View(com.ralreno.oncon.application.MyApplication.getInstance()), "g1", saved::add);
        Await.until(() -> !saved.isEmpty());
        assertNull(saved.get(0));
    }
}
