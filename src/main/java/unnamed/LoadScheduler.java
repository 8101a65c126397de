package unnamed;

import com.ralreno.oncon.application.LoginHelper;

/**
 * Schedules loading the app centre's data from the backend.
 */
public class LoadScheduler {

    public static void schedule(boolean isNotice) {
        LoginHelper.refreshAppCenter();
    }
}
