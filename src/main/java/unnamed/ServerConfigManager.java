/*
 * A single shared instance whose refresh only asks for the watermark settings.
 */
package unnamed;

/**
 * The settings the backend hands the app (the watermark), refreshed after a login.
 */
public class ServerConfigManager {

    private static final ServerConfigManager instance = new ServerConfigManager();

    public static ServerConfigManager getInstance() {
        return instance;
    }

    public void refresh(boolean force, boolean inBackground) {
        // force is passed through and null is given as the third argument, so this caller gets
        // nothing back.
        WatermarkSettingsManager.getInstance().getSettings("watermark", force, null);
    }
}
