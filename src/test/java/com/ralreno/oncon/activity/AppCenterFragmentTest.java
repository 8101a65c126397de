/*
 * Robolectric tests for the app centre shown by FragmentMainActivity, run against a local
 * BackendServer that serves classes, apps, workbenches, files and settings. setUp starts the
 * server, fills the session directly through login, and registers one app class and one web app.
 * start builds the main screen and waits, through waitFor, until the app list has loaded. Tests
 * then find tiles by their text with tile, click them, and check the intents, toasts and backend
 * records that result. The server and the screen's controller are shared in static fields so
 * tearDown can destroy the screen before stopping the server.
 */
package com.ralreno.oncon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralreno.backend.BackendServer;
import com.ralreno.core.util.AppConfig;
import com.ralreno.core.util.TimeUtil;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.weex.WeexActivity;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import unnamed.AccountSession;
import unnamed.AppController;
import unnamed.WatermarkSettingsManager;

/**
 * The qualifiers give every test here the same tall device screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class AppCenterFragmentTest {

    /**
     * Static so the static helpers and tearDown reach the same per-test server.
     */
    public static BackendServer backend;
    /**
     * Kept so tearDown can destroy whichever screen the test built.
     */
    static org.robolectric.android.controller.ActivityController<FragmentMainActivity> main;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start(0);
        AppConfig.setServerUrl(backend.url());
        // The session is filled directly, without a login request.
        login();
        backend.apps.addClass("office", "Office");
        // The load URL holds a ${mobileno} placeholder, which the app fills from the session when
        // the tile opens.
        backend.apps.putApp(app("a1", "Mail", "web", "http://127.0.0.1/mail?m=${mobileno}", ""));
    }

    @After
    public void tearDown() {
        // The local bus outlives the test's application: the screen unregisters from it.
        if (main != null) {
            // Destroying the screen lets it unregister; clearing the field stops a later tearDown
            // from destroying it twice.
            main.destroy();
            main = null;
        }
        backend.stop();
    }

    /** Logs in as the app does: the session and the enterprise of the user. */
    public static void login() {
        // Only the session fields the app centre reads are set; no token is requested from the
        // server.
        AccountSession.getInstance().setUsername("13800000005");
        AccountSession.getInstance().setMobile("13800000005");
        AccountSession.getInstance().setUserId("u5");
        // Enterprise "100" matches the enter_code every app from app() is given.
        MyApplication.getInstance().mPreferencesMan.setEnterCode("100");
        MyApplication.getInstance().mPreferencesMan.setEmpId("e5");
    }

    public static JSONObject app(String id, String name, String type, String loadUrl, String installUrl) throws Exception {
        // Every app is placed under enterprise "100", class "office" and version "1.0"; only id,
        // name, type and the two URLs vary.
        return new JSONObject().put("app_id", id).put("app_name", name).put("app_type", type).put("enter_code", "100")
                .put("app_class1_code", "office").put("load_url", loadUrl).put("install_url", installUrl)
                .put("app_version", "1.0");
    }

    public static void waitFor(BooleanSupplier condition) throws Exception {
        // Ten-second deadline; each pass idles the main looper so results posted by background
        // threads run, then sleeps 20 ms.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // Fails with "timed out" rather than hanging once the deadline passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** The texts the view shows, one per line. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        // Collects only TextViews that are shown, depth first, each followed by a newline; so "●
        // Corp\n○ Partner" matches two shown texts in that order.
        if (view instanceof TextView && view.isShown()) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    static FragmentMainActivity start() throws Exception {
        // setup runs the screen through create, start and resume.
        main = Robolectric.buildActivity(FragmentMainActivity.class).setup();
        FragmentMainActivity activity = main.get();
        // Mail is the app setUp registered, so its name appearing means the list arrived from the
        // backend.
        waitFor(() -> texts(activity.findViewById(R.id.main_content)).contains("Mail"));
        return activity;
    }

    public static View tile(View root, String name) {
        // Matches the exact text, not a substring; returns the TextView if it handles clicks
        // itself, otherwise its parent, taken to be the tile.
        if (root instanceof TextView && name.equals(((TextView) root).getText().toString())) {
            return root.hasOnClickListeners() ? root : (View) root.getParent();
        }
        // The loop condition also stops at non-group views, so a leaf that doesn't match returns
        // null.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = tile(((ViewGroup) root).getChildAt(i), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void mainScreenShowsTheWorkbenchWithTheBackendsApps() throws Exception {
        // Adds an ad, a workbench tab with one module, and management rights for the session's
        // user id.
        backend.apps.addAd("Spring sale");
        backend.apps.addWorkbench("w1", "Sales", "Reports");
        backend.apps.grantManagement("u5");
        backend.settings.setWatermark("Confidential", "");
        // Resetting the manager means only a fresh fetch can put the watermark into its
        // preferences.
        WatermarkSettingsManager.getInstance().reset();
        FragmentMainActivity activity = start();
        // Opening the screen refreshes the server settings after login: the watermark is fetched.
        waitFor(() -> WatermarkSettingsManager.getInstance().prefs.getAll().toString().contains("Confidential"));
        View root = activity.findViewById(R.id.main_content);
        waitFor(() -> texts(root).contains("Manage apps"));
        String shown = texts(root);
        // Checks both the tiles the screen always shows and the names the backend supplied.
        for (String s : new String[]{"Workbench", "Office", "Spring sale", "日历", "待办", "任务", "全员", "Sales"}) {
            assertTrue(s + " in " + shown, shown.contains(s));
        }
        // The sync time is kept under the key the screen reads, so the screen settles.
        assertFalse(MyApplication.getInstance().mPreferencesMan.getFreshAppTime("u5").isEmpty());

        // The Sales tab shows its modules.
        tile(root, "Sales").performClick();
        waitFor(() -> texts(root).contains("Reports"));
        // Sales is the second tab, so the stored position is 1.
        assertEquals(1, MyApplication.getInstance().mPreferencesMan.getWorkbenchPos());
        // Back keys reach the app centre, which keeps the app running in the background.
        assertTrue(activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void loginStoresTheUsersEnterpriseAndIdAndTheOrgViewPicksAnother() throws Exception {
        com.ralreno.backend.AccountsBackend.Account me = backend.accounts.addAccount("13800000009", "13800000009", "secret9");
        // The user belongs to two companies, with a different employee id in each.
        backend.apps.addCompany("13800000009", "100", "Corp");
        backend.apps.addCompany("13800000009", "200", "Partner");
        backend.accounts.addEnterpriseMember("100", "e9", "Me", "13800000009");
        backend.accounts.addEnterpriseMember("200", "f9", "Me", "13800000009");
        backend.apps.grantManagement(me.uuid);
        // A real login this time, so the enterprise and id come from the server instead of being
        // set by hand.
        com.ralreno.oncon.application.LoginHelper.login(Robolectric.buildActivity(android.app.Activity.class).setup().get(),
                "13800000009", "secret9", "0086", false, (code, msg, session) -> { });
        // Login finishes in the background; the first company's code shows it has stored the
        // enterprise.
        waitFor(() -> "100".equals(MyApplication.getInstance().mPreferencesMan.getEnterCodeRaw()));
        assertEquals("e9", MyApplication.getInstance().mPreferencesMan.getEmpId());
        View root = start().findViewById(R.id.main_content);
        // The filled dot marks the current company; management rights make "Manage apps" appear.
        waitFor(() -> texts(root).contains("● Corp\n○ Partner") && texts(root).contains("Manage apps"));

        root.findViewById(R.id.org).performClick();
        // Picking the second item switches both the enter code and the employee id to that
        // company's values.
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("200", MyApplication.getInstance().mPreferencesMan.getEnterCode());
        assertEquals("f9", MyApplication.getInstance().mPreferencesMan.getEmpId());
    }

    @Test
    public void userWithoutEnterpriseSeesThePrompt() throws Exception {
        // No apps or company are registered for this code, and the prompt is checked right after
        // setup without waiting.
        MyApplication.getInstance().mPreferencesMan.setEnterCode("9999");
        main = Robolectric.buildActivity(FragmentMainActivity.class).setup();
        FragmentMainActivity activity = main.get();
        assertTrue(texts(activity.findViewById(R.id.main_content)).contains("You are not in an enterprise yet"));
    }

    @Test
    public void pullToRefreshSyncsAChangeMadeOnTheBackend() throws Exception {
        FragmentMainActivity activity = start();
        View root = activity.findViewById(R.id.main_content);
        // Added after the first load, so only a refresh can bring it onto the screen.
        backend.apps.putApp(app("a2", "Calendar2", "web", "http://127.0.0.1/cal", ""));
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipe = root.findViewById(R.id.pull_refresh_scrollview);
        // The refresh listener is a private field of SwipeRefreshLayout; reflection calls it as a
        // pull gesture would.
        java.lang.reflect.Field f = swipe.getClass().getDeclaredField("mListener");
        f.setAccessible(true);
        // Set first so the wait below can also see the screen clear the spinner when the sync
        // ends.
        swipe.setRefreshing(true);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
        waitFor(() -> texts(root).contains("Calendar2") && !swipe.isRefreshing());
    }

    @Test
    public void tappingAWebAppOpensItsFilledUrl() throws Exception {
        // A plugin whose address holds an ${enter_code} placeholder.
        backend.apps.putApp(app("p1", "OA", "plugin", "oa://open?e=${enter_code}", ""));
        FragmentMainActivity activity = start();
        tile(activity.findViewById(R.id.main_content), "Mail").performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        // ${mobileno} was filled with the session's mobile.
        assertEquals("http://127.0.0.1/mail?m=13800000005", started.getStringExtra("url"));
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
        // The web screen loads exactly the URL it was given.
        assertEquals("http://127.0.0.1/mail?m=13800000005", web.webView.getUrl());
        assertEquals("Mail", ((TextView) web.findViewById(R.id.common_title_TV_center)).getText().toString());

        // A plugin's address gets the user's enterprise code (100), not the user id (u5).
        waitFor(() -> tile(activity.findViewById(R.id.main_content), "OA") != null);
        tile(activity.findViewById(R.id.main_content), "OA").performClick();
        assertEquals("oa://open?e=100", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /**
     * A web app package: <name>/webprofile.json with the version, <name>/index.html, and a
     * picture large enough to be downloaded in several pieces.
     */
    public static byte[] zip(String name, String version) throws Exception {
        java.io.ByteArrayOutputStream buf = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(buf)) {
            // Entries sit under a folder named after the app, matching the /apps/<name>/ paths the
            // tests expect after unzipping.
            zip.putNextEntry(new java.util.zip.ZipEntry(name + "/webprofile.json"));
            zip.write(("{\"version\":\"" + version + "\"}").getBytes());
            zip.putNextEntry(new java.util.zip.ZipEntry(name + "/index.html"));
            zip.write("<html>offline</html>".getBytes());
            zip.putNextEntry(new java.util.zip.ZipEntry(name + "/logo.bin"));
            // Seeded Random(1) gives the same bytes each run; random data barely compresses, so
            // the archive stays about 100 KB.
            byte[] logo = new byte[100000];
            new java.util.Random(1).nextBytes(logo);
            zip.write(logo);
        }
        return buf.toByteArray();
    }

    @Test
    public void offlinePackageDownloadsUnzipsAndOpensFromItsLocalFile() throws Exception {
        // The install URL is whatever putFile returns for the stored archive; the load URL names
        // the file inside the package.
        backend.apps.putApp(app("a3", "Docs", "web", "index.html", backend.putFile("docs.zip", zip("docs", "1.0"))));
        // The install URL points at a file the server doesn't have, so its download fails.
        backend.apps.putApp(app("a4", "Broken", "web", "index.html", backend.url() + "/files/missing.zip"));
        FragmentMainActivity activity = start();
        View root = activity.findViewById(R.id.main_content);
        // Waiting for the last app's tile means both tiles are drawn.
        waitFor(() -> tile(root, "Broken") != null);

        tile(root, "Docs").performClick();
        Intent[] started = new Intent[1];
        // The one-element array lets the lambda keep the intent it removed from the queue.
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        String url = started[0].getStringExtra("url");
        assertTrue(url, url.startsWith("file://") && url.endsWith("/apps/docs/index.html"));
        assertTrue(new java.io.File(url.substring(7)).exists());
        ShadowLooper.idleMainLooper();
        // After idling, no second start is queued: one click opens the package once.
        assertNull("opened once", shadowOf(activity).getNextStartedActivity());

        tile(root, "Broken").performClick();
        waitFor(() -> "Download failed".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void removingAnAppDropsItFromTheList() throws Exception {
        FragmentMainActivity activity = start();
        View root = activity.findViewById(R.id.main_content);
        // A long click removes the app.
        tile(root, "Mail").performLongClick();
        waitFor(() -> ShadowToast.showedToast("App removed") && !texts(root).contains("Mail"));
        assertTrue(ShadowToast.showedToast("Remove app succeeded"));
        // The backend records the removal under the enterprise, employee id and app id from setUp.
        assertTrue(backend.apps.isRemoved("100", "e5", "a1"));
    }

    @Test
    public void badgeUpdateFromTheControllerRedrawsTheCount() throws Exception {
        FragmentMainActivity activity = start();
        View root = activity.findViewById(R.id.main_content);
        // A new update time for Mail gives it a badge count of 1.
        new AppController(activity).updateAppInfo("a1", "2024-05-01 10:00:00");
        waitFor(() -> tile(root, "Mail").findViewById(R.id.app_tile_badge).isShown());
        assertEquals("1", ((TextView) tile(root, "Mail").findViewById(R.id.app_tile_badge)).getText().toString());
        // Opening the app clears its count.
        tile(root, "Mail").performClick();
        waitFor(() -> !tile(root, "Mail").findViewById(R.id.app_tile_badge).isShown());
    }

    @Test
    public void dateChangeRedrawsTheCalendarTile() throws Exception {
        FragmentMainActivity activity = start();
        // The calendar tile's logo shows the day; overwriting it with "x" means only a redraw can
        // bring back today's text.
        TextView day = tile(activity.findViewById(R.id.main_content), "日历").findViewById(R.id.app_tile_logo);
        day.setText("x");
        activity.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        waitFor(() -> TimeUtil.formatDay(new java.util.Date()).equals(day.getText().toString()));
    }

    @Test
    public void weexAppOpensItsOfflinePageInAFragment() throws Exception {
        backend.apps.putApp(app("a5", "Tasks", "weex", "index.js", backend.putFile("tasks.zip", zip("tasks", "2.0"))));
        FragmentMainActivity activity = start();
        View root = activity.findViewById(R.id.main_content);
        waitFor(() -> tile(root, "Tasks") != null);
        tile(root, "Tasks").performClick();
        // The weex screen is started through the application context, so its intent is read there.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        WeexActivity weex = Robolectric.buildActivity(WeexActivity.class, intent).setup().get();
        // The fragment creates its instance after setup, so the test waits for it.
        waitFor(() -> weex.fragment.instance != null);
        assertTrue(weex.fragment.instance.getBundleUrl(), weex.fragment.instance.getBundleUrl().endsWith("/apps/tasks/index.js"));
    }
}
