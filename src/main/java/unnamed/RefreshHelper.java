package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.ralreno.oncon.application.LoginHelper;

/**
 * Refreshes what the main screen shows from the backend after a login.
 */
public class RefreshHelper {

    public static void refreshNow(boolean force) {
        LoginHelper.refreshAppCenter();
    }

    public static void refreshDelayed(final boolean force, int delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> refreshNow(force), delayMillis);
    }
}
