/*
 * Checks two account-scoped background features against a local BackendServer.
 * WatermarkSettingsManager fetches watermark settings, saves them and reuses them. SkinUpdater
 * downloads a zipped tab template into StoragePath.skinDir. Setup points the app at the backend
 * and sets the session user under which settings and skin version are kept. Results come back
 * through callbacks, which are either collected in a blocking queue or counted by a
 * TabSpecChangeListener registered with the application.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ralreno.backend.BackendServer;
import com.ralreno.core.util.AppConfig;
import com.ralreno.oncon.application.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SkinAndWatermarkTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start(0);
        AppConfig.setServerUrl(backend.url());
        AccountSession.getInstance().setUsername("13800000001");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void watermarkIsFetchedSavedAndCachedForADay() throws Exception {
        backend.settings.setWatermark("Confidential", "{\"alpha\":40}");
        // Callbacks may run on another thread, and the queue lets the test wait for them with a
        // timeout.
        BlockingQueue<WatermarkSettings> results = new ArrayBlockingQueue<>(2);
        // Clears any instance left by an earlier test, so the first call goes to the backend.
        WatermarkSettingsManager.getInstance().reset();
        WatermarkSettingsManager manager = WatermarkSettingsManager.getInstance();

        WatermarkSettings first = manager.getSettings("chat", false, (ok, s) -> results.add(s));
        // The callback hands back the same object getSettings returned, now filled in from the
        // backend.
        assertSame(first, results.poll(10, TimeUnit.SECONDS));
        assertEquals("Confidential", first.value);

        // A new manager reads the saved settings at once and, being fresh, asks nothing.
        manager.reset();
        backend.settings.setWatermark("Changed", "");
        WatermarkSettings saved = WatermarkSettingsManager.getInstance().getSettings("chat", false, (ok, s) -> results.add(s));
        assertEquals("Confidential", saved.value);
        // No callback within half a second shows that no request was made.
        assertEquals(null, results.poll(500, TimeUnit.MILLISECONDS));

        // Passing true forces a fetch, which brings the changed value.
        WatermarkSettingsManager.getInstance().getSettings("chat", true, (ok, s) -> results.add(s));
        assertEquals("Changed", results.poll(10, TimeUnit.SECONDS).value);
    }

    @Test
    public void templateIsDownloadedUnzippedAndAnnounced() throws Exception {
        AtomicInteger changes = new AtomicInteger();
        // Counts every tab change the skin update announces.
        TabSpecChangeListener listener = changes::incrementAndGet;
        MyApplication.getInstance().addListener("LISTENER_CHANGE_TABSPEC", listener);

        backend.settings.publishModel("7", zip("tabs.json", "{\"tabs\":3}"));
        runUpdate();
        assertTrue(new File(StoragePath.skinDir, "tabs.json").exists());
        // The downloaded zip is removed after unpacking, leaving only its entries.
        assertFalse(new File(StoragePath.skinDir, "cstm.zip").exists());
        // Version 7 is recorded for the session user once applied.
        assertEquals("7", AccountSession.getInstance().getSkinVersion());
        assertEquals(1, changes.get());

        // The same version again is only recorded; a withdrawn template clears the skin.
        runUpdate();
        assertEquals(1, changes.get());
        backend.settings.publishModel("8", null);
        runUpdate();
        assertEquals(2, changes.get());
        assertFalse(new File(StoragePath.skinDir, "tabs.json").exists());
        // Withdrawing also resets the recorded version to empty, and that counts as an announced
        // change.
        assertEquals("", AccountSession.getInstance().getSkinVersion());

        // A package that is no zip unpacks nothing and is not recorded as applied.
        backend.settings.publishModel("9", "not a zip".getBytes("UTF-8"));
        runUpdate();
        assertEquals(2, changes.get());
        assertEquals("", AccountSession.getInstance().getSkinVersion());
    }

    private static void runUpdate() {
        // The body of the thread that startSkinUpdateThread starts, run here to wait for it.
        SkinUpdater.checkModelUpdate(false);
    }

    /**
     * Builds an in-memory zip with one UTF-8 entry. The stream is closed before the bytes are
     * taken, so the archive is complete.
     */
    private static byte[] zip(String name, String content) throws Exception {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(buf)) {
            out.putNextEntry(new ZipEntry(name));
            out.write(content.getBytes("UTF-8"));
        }
        return buf.toByteArray();
    }
}
