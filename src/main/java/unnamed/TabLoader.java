/*
 * Delegates to SkinUpdater's update thread, passing force through unchanged.
 */
package unnamed;

/**
 * Loads the main screen's tab template (the skin package the backend offers).
 */
public class TabLoader {

    public static void load(boolean force) {
        SkinUpdater.startSkinUpdateThread(force);
    }
}
