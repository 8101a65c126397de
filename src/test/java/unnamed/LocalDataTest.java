/*
 * Checks two local helpers. CurrentTable keeps one account's recent contacts, read together with
 * the member rows of that account's database. ProcessKiller ends running processes that belong to
 * the app's package. The first test seeds two members, records both as recent and moves one to the
 * front by updating its time, then checks listing, email filtering, search and delete. The second
 * starts real processes under app-style names and checks, through Robolectric's ShadowProcess,
 * which ones were killed.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;

import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.CurrentData;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class LocalDataTest {

    @Test
    public void recentContactsAreListedNewestFirstAndSearched() {
        // Alice's mobile carries a second number after a pipe, and only Alice has an email; both
        // facts are checked below.
        DatabaseManager.getInstance().getDatabase("13800000001").execSQL(
                "insert into member (enter_code, empid, mobile, name, email) values (?,?,?,?,?), (?,?,?,?,?)",
                new Object[]{"E1", "1", "13900000001|010-1", "Alice", "a@x.cn", "E1", "2", "13900000002", "Bob", ""});
        CurrentTable table = new CurrentTable("13800000001");
        // With no rows, queryRecent returns null rather than an empty list.
        assertNull(table.queryRecent());
        table.insertCurrent(current("1", "2026-01-01 10:00:00"));
        table.insertCurrent(current("2", "2026-01-02 10:00:00"));
        // Giving empid 1 the newest last_time puts Alice ahead of Bob, even though Bob was
        // inserted later.
        table.updateLastTime(current("1", "2026-01-03 10:00:00"));

        ArrayList<CurrentData> recent = table.queryRecent();
        assertEquals("Alice", recent.get(0).name);
        // Only the part before the pipe comes back as the mobile.
        assertEquals("13900000001", recent.get(0).mobile);
        assertEquals("Bob", recent.get(1).name);
        // Bob's empty email leaves a single row.
        assertEquals(1, table.queryRecentWithEmail().size());
        // A fragment of the mobile number is enough to find Bob.
        assertEquals("Bob", table.searchRecent("0002").get(0).name);

        // A null last_time still matches the stored row, so the time plays no part in the lookup.
        assertTrue(table.existsCurrent(current("2", null)));
        assertTrue(table.deleteCurrent(current("2", null)));
        assertFalse(table.existsCurrent(current("2", null)));
    }

    /**
     * Builds a row key in enterprise E1; time may be null where only the key matters.
     */
    private static CurrentData current(String empid, String time) {
        CurrentData data = new CurrentData();
        data.enter_code = "E1";
        data.empid = empid;
        data.last_time = time;
        return data;
    }

    @Test
    public void helperProcessesFoundInPsAreKilled() throws Exception {
        // exec -a sets the name ps shows, so this process is named like the app's main process and
        // the next like its daemon. sleep keeps both alive during the test.
        Process main = new ProcessBuilder("bash", "-c", "exec -a com.ralreno.oncon:app_bin sleep 30").start();
        Process daemon = new ProcessBuilder("bash", "-c", "exec -a com.ralreno.oncon:daemon sleep 30").start();
        try {
            // Gives both processes time to start before they are looked up.
            Thread.sleep(300);
            ProcessKiller.killAppProcesses(MyApplication.getInstance());
            assertTrue(ShadowProcess.wasKilled((int) main.pid()));
            assertTrue(ShadowProcess.wasKilled((int) daemon.pid()));

            ShadowProcess.clearKilledProcesses();
            // A context with another package name must match neither process.
            Context other = new ContextWrapper(MyApplication.getInstance()) {
                @Override
                public String getPackageName() {
                    return "com.example.other";
                }
            };
            ProcessKiller.killAppProcesses(other);
            assertFalse(ShadowProcess.wasKilled((int) main.pid()));
        } finally {
            // The real processes are ended here whatever the outcome, because the shadow only
            // records kills.
            main.destroy();
            daemon.destroy();
        }
    }
}
