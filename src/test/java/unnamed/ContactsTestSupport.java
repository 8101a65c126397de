/*
 * Sets up what the contact tests share: a fresh account, a running backend that the app points at,
 * and the session and enterprise code, plus helpers that insert members and wait for background
 * work.
 */
package unnamed;

import static org.junit.Assert.fail;

import com.ralreno.backend.BackendServer;
import com.ralreno.core.util.AppConfig;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.MemberData;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/** A logged-in account with its own database, the backend and waiting for worker threads. */
public class ContactsTestSupport {

    /**
     * The nanosecond suffix gives each instance a different account, and so a different database
     * from DatabaseManager, which keeps rows from earlier tests out.
     */
    public final String account = "1380" + System.nanoTime();
    public final BackendServer backend;

    public ContactsTestSupport() throws Exception {
        backend = BackendServer.start(0);
        AppConfig.setServerUrl(backend.url());
        AccountSession.getInstance().setUsername(account);
        AccountSession.getInstance().setMobile(account);
        // Makes E1 the current enterprise code, which the name lookups in the tests depend on.
        MyApplication.getInstance().mPreferencesMan.setEnterCode("E1");
    }

    public void close() {
        // Checked first so that close() never calls getInstance with a null context for a cache
        // the test did not use.
        if (GroupDetailCache.isInitialized()) {
            GroupDetailCache.getInstance(null).release();
        }
        backend.stop();
    }

    /** Puts a member in the account's database; mobiles is "mobile" or "mobile|home". */
    public MemberData addMember(String enterCode, String empId, String mobiles, String name, String visible) {
        // The enterid is "A" plus empId; the other columns are fixed filler.
        DatabaseManager.getInstance().getDatabase(account).execSQL("insert into member (enter_code, empid, enterid,"
                        + " mobile, name, email, sex, position, fax, office, visible) values (?,?,?,?,?,?,?,?,?,?,?)",
                new Object[]{enterCode, empId, "A" + empId, mobiles, name, "z@corp.cn", "1", "Engineer", "",
                        "010-1234ext56", visible});
        // The row is looked up again by its first mobile only, since "a|b" splits to "a" (the
        // pattern escapes | because split takes a regex); of the matches, the one with the given
        // enterCode is returned, else null.
        for (MemberData m : new MemberDao(account).findByMobile(mobiles.split("\\|")[0])) {
            if (m.enter_code.equals(enterCode)) {
                return m;
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The sleep sits in the update clause, so it runs only after a failed check; the deadline
        // is measured in wall-clock time.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
        }
        fail("timed out");
    }
}
