/*
 * Exercises AppController's app launching against a local BackendServer, with the controller bound
 * to a plain Activity, so every launch shows up as that activity's next started intent, a dialog
 * or a toast. Apps are built with the static app() helper of AppCenterFragmentTest and parsed into
 * PersonAppData; zip() and waitFor() from the same test supply package contents and polling, and
 * its login() signs the user in before each case.
 */
package unnamed;

import static com.ralreno.oncon.activity.AppCenterFragmentTest.app;
import static com.ralreno.oncon.activity.AppCenterFragmentTest.waitFor;
import static com.ralreno.oncon.activity.AppCenterFragmentTest.zip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;

import com.ralreno.backend.BackendServer;
import com.ralreno.core.util.AppConfig;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.AppCenterFragmentTest;
import com.ralreno.oncon.activity.MoreAppDetailActivity;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.widget.WebViewUI;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppControllerTest {

    private BackendServer backend;
    private Activity activity;
    private AppController controller;

    @Before
    public void setUp() throws Exception {
        // The server is also stored in AppCenterFragmentTest's static field, so the helpers
        // borrowed from that test refer to this server; the url is set before login() runs.
        backend = AppCenterFragmentTest.backend = BackendServer.start(0);
        AppConfig.setServerUrl(backend.url());
        AppCenterFragmentTest.login();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        controller = new AppController(activity);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Round-trips through JSON text, so the app is filled by parseFromJsonString rather than by
     * setting its fields directly.
     */
    private static PersonAppData parse(org.json.JSONObject json) {
        PersonAppData app = new PersonAppData();
        app.parseFromJsonString(json.toString());
        return app;
    }

    @Test
    public void appNotHeldLocallyIsFetchedSavedAndOpenedOnline() throws Exception {
        backend.apps.putApp(app("a9", "News", "web", "http://127.0.0.1/news", ""));
        // The app exists only on the backend, so openApp has to fetch it; afterwards findAppById
        // finds it locally, and the web app opens in WebViewActivity with its url.
        controller.openApp("", "a9");
        // A one-element array lets the lambda keep the intent it found, since a lambda can only
        // capture effectively final locals.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(WebViewActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals("http://127.0.0.1/news", started[0].getStringExtra("url"));
        assertNotNull(controller.findAppById("a9"));
    }

    @Test
    public void pluginUrlGetsTheUsersPlaceholdersFilled() throws Exception {
        MemberData user = new MemberData();
        user.enter_code = "100";
        user.enterid = "n7";
        // The url's placeholders take the member's fields: ${notesid} becomes enterid n7 and
        // ${enter_code} becomes 100, giving id=n7 and e=100 in the data started as ACTION_VIEW.
        controller.launchApp(parse(app("p1", "OA", "plugin", "oa://open?id=${notesid}&e=${enter_code}", "")), user);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("oa://open?id=n7&e=100", started.getDataString());
    }

    @Test
    public void webAppInAnOpenWebViewRetriesAfterAFailedDownload() throws Exception {
        // a weex app whose package address has no file name is fetched, and fails, like a missing one
        controller.getDataManager().saveApp("100", "e5", parse(app("a7", "Tasks", "weex", "index.js", "tasks.zip")));
        controller.openWeexAppInFragment(activity, null, "a7", null);
        waitFor(() -> "Download failed".equals(ShadowToast.getTextOfLatestToast()));
        // Reset so that the next wait cannot be satisfied by the toast left from the weex
        // download.
        ShadowToast.reset();

        // The package's address is on the test server, but the file is not served yet, so the
        // first open fails.
        PersonAppData app = parse(app("a6", "Forms", "web", "index.html", backend.url() + "/files/forms.zip"));
        controller.getDataManager().saveApp("100", "e5", app);
        WebViewUI ui = new WebViewUI(activity, null);
        controller.openWebAppWithUrl(ui, "a6", null);
        waitFor(() -> "Download failed".equals(ShadowToast.getTextOfLatestToast()));

        // Once the zip is served, opening again in the same WebViewUI unpacks it under apps/forms
        // and loads index.html from there, with the app id passed to the page's jsapi.
        backend.putFile("forms.zip", zip("forms", "1.0"));
        controller.openWebAppWithUrl(ui, "a6", null);
        waitFor(() -> ui.getUrl() != null);
        assertTrue(ui.getUrl(), ui.getUrl().matches("file://.*/apps/forms/index.html"));
        assertEquals("a6", ui.getJsapi().mAppId);
    }

    @Test
    public void nativeAppNotInstalledOffersItsDetailWithTheInstallButton() throws Exception {
        // An uninstalled native app brings up the download prompt; its positive button opens the
        // app's detail screen, whose install button reads Download.
        controller.launchApp(parse(app("n1", "Scanner", "native", "", "")), new MemberData());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.download_message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idled so that the activity started by the click is recorded before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        MoreAppDetailActivity detail = Robolectric.buildActivity(MoreAppDetailActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("Download", ((Button) detail.findViewById(R.id.app_detail_install)).getText().toString());
    }

    @Test
    public void pluginWhosePackageDoesNotLoadIsOfferedForDownloadOrRefused() throws Exception {
        PersonAppData plugin = parse(app("p2", "Sign", "plugin", "plugin://com.sign/Main", backend.url() + "/files/sign.apk"));
        // A three-byte file named sign.apk in the download directory is not a loadable package, so
        // launching the plugin offers the download prompt.
        File apk = new File(AppController.downloadDir, "sign.apk");
        apk.getParentFile().mkdirs();
        java.nio.file.Files.write(apk.toPath(), new byte[]{1, 2, 3});
        controller.launchApp(plugin, new MemberData());
        assertEquals(activity.getString(R.string.download_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // With native apps turned off, the same launch is refused with the parameter_error toast;
        // the flag is static, so the finally block restores it for the tests that follow.
        AppConfig.NATIVE_APP_SUPPORTED = false;
        try {
            controller.launchApp(plugin, new MemberData());
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(activity.getString(R.string.parameter_error), ShadowToast.getTextOfLatestToast());
        } finally {
            AppConfig.NATIVE_APP_SUPPORTED = true;
        }
    }

    @Test
    public void apkIsInstalledThroughTheFileProvider() throws Exception {
        // The file under StoragePath.getAppDir() is handed over as a content URI of the app's
        // provider under the apps path, not as a file path.
        controller.installApk(new File(StoragePath.getAppDir(), "tool.apk"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("content://com.ralreno.oncon.provider/apps/tool.apk", started.getDataString());
    }
}
