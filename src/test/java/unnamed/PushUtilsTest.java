/*
 * Logs in through LoginActivity on a faked device maker and checks that the matching vendor push
 * client is set up and its token uploaded to a local BackendServer. Later tests cover blocked
 * notifications, losing and regaining the network, notification clicks and Heytap data messages.
 * logIn sets the maker before building the activity. uploaded polls the backend until a token for
 * that vendor exists, so every assertion waits for the asynchronous registration. Uploaded values
 * are compared with what the vendor client reports, which ties each upload to the client's own id.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.heytap.msp.push.HeytapPushManager;
import com.huawei.hms.aaid.HmsInstanceId;
import com.ralreno.backend.BackendServer;
import com.ralreno.backend.PushBackend;
import com.ralreno.core.util.AppConfig;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.LoadingActivity;
import com.ralreno.oncon.activity.LoginActivity;
import com.ralreno.oncon.activity.WebViewActivity;
import com.vivo.push.PushClient;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PushUtilsTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start(0);
        AppConfig.setServerUrl(backend.url());
        // The login screen uses this work number with password secret1, not the mobile.
        backend.accounts.addAccount("13800000001", "13800000001", "secret1").workNo = "W001";
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Logs in on the login screen of a phone of the given maker, as a user would. */
    private Context logIn(String maker) {
        // Set before the activity is built, so the push vendor chosen at login follows this maker.
        ShadowBuild.setManufacturer(maker);
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.workno_et)).setText("W001");
        ((EditText) login.findViewById(R.id.workno_pwd_et)).setText("secret1");
        login.findViewById(R.id.login_btn).performClick();
        // Login counts as done once the activity finishes.
        Await.until(login::isFinishing);
        return login.getApplicationContext();
    }

    private PushBackend.Token uploaded(String vendor) {
        // Polls because the upload happens off the test thread after login, then returns the
        // stored token.
        Await.until(() -> backend.push.token("13800000001", vendor) != null);
        return backend.push.token("13800000001", vendor);
    }

    @Test
    public void huaweiTokenIsRequestedAndUploadedAtLogin() throws Exception {
        Context app = logIn("HUAWEI");
        PushBackend.Token token = uploaded("huawei");
        assertEquals(PushConfig.getInstance().huaweiAppId, token.appId);
        // The uploaded token equals what HmsInstanceId returns for the same app id and scope.
        assertEquals(HmsInstanceId.getInstance(app).getToken(token.appId, "HCM"), token.token);
    }

    @Test
    public void oppoRegistersUploadsItsIdAndEnablesTheNotificationSwitch() {
        logIn("OPPO");
        PushBackend.Token token = uploaded("oppo");
        assertEquals(PushConfig.getInstance().oppoAppId, token.appId);
        assertEquals(HeytapPushManager.getRegisterID(), token.token);
        int[] appSwitch = {-1};
        // The switch value arrives through a callback, so it is polled until it reads 1.
        HeytapPushManager.getAppNotificationSwitch((code, value) -> appSwitch[0] = value);
        Await.until(() -> appSwitch[0] == 1);
    }

    @Test
    public void vivoPushIsTurnedOnAndItsIdUploaded() {
        Context app = logIn("vivo");
        PushBackend.Token token = uploaded("vivo");
        assertEquals(PushConfig.getInstance().vivoAppId, token.appId);
        assertEquals(PushClient.getInstance(app).getRegId(), token.token);
    }

    @Test
    public void xiaomiRegisterResultUploadsItsId() {
        Context app = logIn("Xiaomi");
        PushBackend.Token token = uploaded("xiaomi");
        assertEquals(PushConfig.getInstance().xiaomiAppId, token.appId);
        assertEquals(MiPushClient.getRegId(app), token.token);
    }

    @Test
    public void blockedNotificationsTurnPushOff() {
        Context app = logIn("vivo");
        uploaded("vivo");
        // Turns notifications off, then sends the block-state broadcast that the app reacts to.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        app.sendBroadcast(new Intent(NotificationManager.ACTION_APP_BLOCK_STATE_CHANGED)
                .putExtra(NotificationManager.EXTRA_BLOCKED_STATE, true));
        // Blocking turns vivo push off, which clears the client's registration id.
        Await.until(() -> PushClient.getInstance(app).getRegId() == null);
    }

    @Test
    public void lostNetworkSetsTheChatAccountOfflineAndABackNetworkRefreshesPush() {
        Context app = logIn("vivo");
        PushBackend.Token first = uploaded("vivo");
        // Waits until the chat account is online with state 0 before cutting the network.
        Await.until(() -> AccountManager.getInstance().isOnline() && AccountManager.getInstance().getState() == 0);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same network can be restored later.
        NetworkInfo active = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // With no active network, the account moves to state 1.
        Await.until(() -> AccountManager.getInstance().getState() == 1);

        shadowOf(cm).setActiveNetworkInfo(active);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Compared by reference, so this passes only once the backend holds a new Token object,
        // that is, after push was refreshed and uploaded again.
        Await.until(() -> backend.push.token("13800000001", "vivo") != first);
        Await.until(() -> AccountManager.getInstance().isOnline());
    }

    @Test
    public void notificationClicksOpenTheirWebPageOrTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        // A click carrying a URL opens WebViewActivity with that URL in the url extra.
        PushClient.getInstance(app).clickNotification("https://example.com/notice/1");
        ShadowLooper.idleMainLooper();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://example.com/notice/1", opened.getStringExtra("url"));
        // A payload with no URL opens LoadingActivity instead.
        MiPushClient.clickNotification(app, "{\"type\":\"chat\"}");
        ShadowLooper.idleMainLooper();
        assertEquals(LoadingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void oppoDataMessagesReachTheDeclaredServicesAndAreShown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Both delivery actions are tried, and each must start a service.
        String[] actions = {HeytapPushManager.ACTION_MESSAGE, HeytapPushManager.ACTION_MESSAGE_COLOROS};
        for (int i = 0; i < actions.length; i++) {
            HeytapPushManager.deliverMessage(app, actions[i], "Notice", "Meeting at 3");
            Intent intent = shadowOf(app).getNextStartedService();
            @SuppressWarnings("unchecked")
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(cls, intent).create().startCommand(0, 1);
            // Each message adds one notification, so the count equals the number of messages
            // delivered so far.
            assertEquals(i + 1, shadowOf(manager).size());
        }
        assertEquals("Meeting at 3", shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentText());
    }
}
