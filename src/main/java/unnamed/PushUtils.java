/*
 * Turns the phone maker's push service on or off to match whether the app's notifications are
 * allowed, and uploads the token a service reports for the logged-in account. refreshPushState
 * picks exactly one service: Huawei by maker name, then OPPO and vivo by their support checks,
 * then Xiaomi by maker name; a device matching none is left alone. For OPPO and vivo it sets a
 * result listener before registering, so a successful registration id flows through uploader to
 * uploadToken. handleNotificationClick decides which screen a tapped notification opens.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.activity.LoadingActivity;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.api.huawei.push.HuaweiPushManager;
import com.ralreno.oncon.api.oppo.push.OppoPushManager;
import com.ralreno.oncon.api.vivo.push.VivoPushManager;
import com.ralreno.oncon.application.MyApplication;
import com.xiaomi.mipush.sdk.MiPushClient;

/**
 * Push through the phone maker's own push service (Huawei, OPPO, vivo, Xiaomi), picked by the
 * device maker. While the app's notifications are allowed it registers with the service and the
 * token the service gives is uploaded for the logged-in account; while they are blocked the
 * service is turned off. A tapped notification opens its web page, or else the app.
 */
public class PushUtils {

    public interface PushResultListener {
        void onResult(boolean ok, String code, String regId);
    }

    public static void refreshPushState(Context context) {
        // The application context is used so the listener built below captures it rather than the
        // caller's context.
        final Context app = context.getApplicationContext();
        boolean enabled = NotificationManagerCompat.from(app).areNotificationsEnabled();
        Log.d("refreshPushState:" + Build.MANUFACTURER + ";" + enabled);
        // Only the first matching branch runs, so a Huawei device that would also pass OPPO's
        // support check still uses Huawei.
        if ("huawei".equalsIgnoreCase(Build.MANUFACTURER)) {
            if (enabled) {
                new HuaweiPushManager(app).requestToken();
            } else {
                new HuaweiPushManager(app).deleteToken();
            }
        } else if (OppoPushManager.getInstance().isSupported(app)) {
            if (enabled) {
                // The listener is set first, so it is in place when register runs.
                OppoPushManager.getInstance().setResultListener(uploader(app, PushConfig.getInstance().oppoAppId));
                OppoPushManager.getInstance().register(app);
            } else {
                OppoPushManager.getInstance().unregister();
            }
        } else if (VivoPushManager.getInstance().isSupported(app)) {
            if (enabled) {
                VivoPushManager.getInstance().setListener(uploader(app, PushConfig.getInstance().vivoAppId));
                VivoPushManager.getInstance().enablePush();
            } else {
                VivoPushManager.getInstance().disablePush();
            }
        } else if ("xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
            if (enabled) {
                MiPushClient.registerPush(app, PushConfig.getInstance().xiaomiAppId, PushConfig.getInstance().xiaomiAppKey);
            } else {
                MiPushClient.unregisterPush(app);
            }
        }
    }

    /** A register result: an id given on success is uploaded. */
    private static PushResultListener uploader(final Context context, final String appId) {
        // Every result is logged; a failed register or an empty id uploads nothing. Example: ok
        // true with regId "abc" uploads "abc" under the given app id.
        return (ok, code, regId) -> {
            Log.d("push register result:" + code);
            if (ok && !TextUtils.isEmpty(regId)) {
                uploadToken(context, appId, regId);
            }
        };
    }

    /** Uploads the push service's token for the logged-in account. */
    public static void uploadToken(Context context, String appId, String token) {
        // Runs as a BaseRequest whose callback only logs the status; the vendor is the lowercased
        // maker name, so "Xiaomi" is sent as "xiaomi".
        new BaseRequest(context, false, response -> Log.d("uploadToken:" + response.getStatus()))
                .start("push_token_upload", "vendor", Build.MANUFACTURER.toLowerCase(), "appId", appId, "token", token,
                        "authToken", AccountSession.getInstance().getAuthToken());
    }

    /** A tapped notification: a web address opens in the web page, anything else opens the app. */
    public static void handleNotificationClick(String payload) {
        // Starts from the application context, which has no task of its own, hence
        // FLAG_ACTIVITY_NEW_TASK below.
        Context context = MyApplication.getInstance();
        Intent intent = new Intent(context, LoadingActivity.class);
        if (payload != null && payload.matches("https?://.+")) {
            intent = new Intent(context, WebViewActivity.class).putExtra("url", payload);
        }
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
