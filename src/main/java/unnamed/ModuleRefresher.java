/*
 * Both methods end in LoginHelper.refreshAppCenter; reload just calls refresh.
 */
package unnamed;

import com.ralreno.oncon.application.LoginHelper;

/**
 * Refreshes the app centre's modules.
 */
public class ModuleRefresher {

    public static void refresh(boolean force) {
        LoginHelper.refreshAppCenter();
    }

    public static void reload(boolean force) {
        refresh(force);
    }
}
