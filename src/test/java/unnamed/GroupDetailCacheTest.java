/*
 * Checks how GroupDetailCache names contacts and fetches their details, with data placed in the
 * per-account database from ContactsTestSupport and the rest served by its backend. Names come
 * from the local member and organization tables, from the backend's top contacts with their
 * remarks, and from a nickname service that answers later, so most checks use waitFor until the
 * cache catches up. Enterprise switches, the cache's size limit, visibility checks and join
 * requests are covered too.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.ContactsTestSupport.waitFor;

import com.ralreno.oncon.app.im.data.ImDataManager;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.PersonEnterInfoData;
import com.ralreno.oncon.data.PublicAccountNickNameData;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GroupDetailCacheTest {

    private ContactsTestSupport env;

    @Before
    public void setUp() throws Exception {
        env = new ContactsTestSupport();
    }

    @After
    public void tearDown() {
        env.close();
    }

    @Test
    public void namesResolveInOrderFromRemarkToFormattedNumber() throws Exception {
        env.addMember("E1", "1", "13900000001", "Alice", "0");
        env.addMember("E1", "2", "13900000002", "Bob", "0");
        DatabaseManager.getInstance().getDatabase(env.account).execSQL(
                "insert into organization (enter_code, real_name) values (?, ?)", new Object[]{"E7", "Acme Ltd"});
        env.backend.contacts.addTopContact(env.account, "13900000001", "Alice", "Boss");
        env.backend.contacts.setNickName("13900000003", "Carol", "ACME");
        // The cache is taken from ImDataManager here, and refresh(true) pulls the backend's top
        // contacts that carry the remark.
        GroupDetailCache cache = ImDataManager.getInstance().getContactController();
        new LinkManManager(MyApplication.getInstance()).refresh(true);
        // Once the refresh has landed, the remark from the top contacts wins over the member name.
        waitFor(() -> "Boss".equals(cache.getShortName("13900000001")));

        // Number 800 has a fixed name, a member's number gives the member's name, and an
        // enterprise code gives the organization's real_name. An unknown number loses its +86
        // prefix and is grouped 3-4-4: +8613900000004 becomes 139 0000 0004.
        assertEquals("Message Center", cache.getShortName("800"));
        assertEquals("Bob", cache.getShortName("13900000002"));
        assertEquals("Acme Ltd", cache.getShortName("E7"));
        assertEquals("139 0000 0004", cache.getShortName("+8613900000004"));
        // The nickname service answers later; until then the formatted number stands.
        assertEquals("139 0000 0003", cache.resolveName("13900000003", true, true));
        waitFor(() -> "Carol(nickname)".equals(cache.resolveName("13900000003", true, true)));
    }

    @Test
    public void enterpriseChangeNoticeSwitchesWhichMemberNamesANumber() throws Exception {
        env.addMember("E1", "1", "13900000001", "Alice", "0");
        // Both enterprises hold the same number under different names; the member in the current
        // enterprise gives the name.
        env.addMember("E2", "1", "13900000001", "Alicia", "0");
        GroupDetailCache cache = GroupDetailCache.getInstance(MyApplication.getInstance());
        assertEquals("Alice", cache.getShortName("13900000001"));

        // The cache picks up the changed enterprise code in preferences without another call, but
        // asynchronously, hence the wait.
        MyApplication.getInstance().mPreferencesMan.setEnterCode("E2");
        waitFor(() -> "Alicia".equals(cache.getShortName("13900000001")));
    }

    @Test
    public void nameCacheKeepsAtMostAHundredNames() throws Exception {
        GroupDetailCache cache = GroupDetailCache.getInstance(MyApplication.getInstance());
        // Asks for 101 ids, gz0 to gz100, one more than the cache keeps.
        for (int i = 0; i <= 100; i++) {
            env.backend.contacts.setNickName("gz" + i, "Account " + i, "");
            cache.getShortName("gz" + i);
        }
        // Waits until every nickname has been stored by PublicAccountNickNameData, so the later
        // lookups need no backend.
        waitFor(() -> {
            for (int i = 0; i <= 100; i++) {
                if (PublicAccountNickNameData.getInstance().loadNickNameEverDay("gz" + i, null) == null) {
                    return false;
                }
            }
            return true;
        });
        int cached = 0;
        for (int i = 0; i <= 100; i++) {
            assertEquals("Account " + i, cache.getShortName("gz" + i));
        }
        // getShortName still answered all 101 from the stored nicknames, but getContactName finds
        // only 100 in the cache, because one entry was dropped to keep the limit.
        for (int i = 0; i <= 100; i++) {
            cached += cache.getContactName("gz" + i).isEmpty() ? 0 : 1;
        }
        assertEquals(100, cached);
    }

    @Test
    public void enterInfoMobileVisibilityAndJoinRequestComeFromTheBackend() throws Exception {
        MemberData member = env.addMember("E1", "1", "13900000001", "Alice", "1");
        env.backend.contacts.addTopContact(env.account, "13900000005", "Eve", "Evie");
        env.backend.contacts.setNickName("13900000005", "Eve", "ACME");
        env.backend.contacts.setMobile("6001", "13900000006");
        GroupDetailCache cache = GroupDetailCache.getInstance(MyApplication.getInstance());
        new LinkManManager(MyApplication.getInstance()).refresh(true);
        waitFor(() -> "Evie".equals(cache.getShortName("13900000005")));

        // The first call starts the fetch; the info with its abbreviation arrives later.
        cache.getEnterInfo("13900000005");
        waitFor(() -> "ACME".equals(cache.getEnterInfo("13900000005").enter_abbreviation));
        PersonEnterInfoData info = cache.getEnterInfo("13900000005");
        assertEquals("Evie", info.name);
        // The display name joins the remark and the enterprise abbreviation with @.
        assertEquals("Evie@ACME", cache.getDisplayName("13900000005"));

        assertEquals("13900000006", cache.getMobile("6001"));
        // After the first fetch the mobile is kept in MobileDao, so a later change on the backend
        // is not seen there.
        env.backend.contacts.setMobile("6001", "13900000007");
        assertEquals("13900000006", new MobileDao(env.account).getMobile("6001"));

        // The callbacks arrive on other threads; a blocking queue lets the test wait up to 10 s
        // for each status.
        ArrayBlockingQueue<Integer> status = new ArrayBlockingQueue<>(2);
        cache.checkMemberVisibility(member, status::add);
        assertEquals(GroupDetailCache.StatusCallback.STATUS_VISIBLE, (int) status.poll(10, TimeUnit.SECONDS));
        // Hiding the member on the backend makes the next check answer STATUS_HIDDEN.
        env.backend.contacts.setVisible("E1", "13900000001", false);
        cache.checkVisibility("13900000001", status::add);
        assertEquals(GroupDetailCache.StatusCallback.STATUS_HIDDEN, (int) status.poll(10, TimeUnit.SECONDS));

        ArrayBlockingQueue<ApiResponse> sent = new ArrayBlockingQueue<>(1);
        // The backend records the request as the source enterprise, then > and the member's
        // enterprise, then / and the member's mobile.
        cache.sendRequest(member, "E9", sent::add);
        assertTrue(sent.poll(10, TimeUnit.SECONDS).isSuccess());
        assertEquals("[E9>E1/13900000001]", env.backend.contacts.getRequests().toString());
    }
}
