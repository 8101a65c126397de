/*
 * Three callbacks: a full badge refresh, one app's new update, or one app's badge cleared.
 */
package unnamed;

/** Told of the apps' badge changes ("LISTENER_APP_NOTI"). */
public interface AppNotiListener {

    void onNotiChanged();

    void onNotiUpdated(String appId, String updTime);

    void onNotiRemoved(String appId);
}
