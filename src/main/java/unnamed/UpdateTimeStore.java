/*
 * Keeps, per app id, the time of the last update check in a private preferences file, through a
 * lazily made singleton.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralreno.oncon.data.PersonAppData;

/** When each app was last checked for a new version (0 = never). */
public class UpdateTimeStore {

    private static UpdateTimeStore instance;
    private final SharedPreferences prefs;

    private UpdateTimeStore(Context context) {
        prefs = context.getSharedPreferences("app_update_check", Context.MODE_PRIVATE);
    }

    public static synchronized UpdateTimeStore getInstance(Context context) {
        if (instance == null) {
            // The first caller's context opens the file; contexts passed later are ignored.
            instance = new UpdateTimeStore(context);
        }
        return instance;
    }

    public void saveCheckTime(PersonAppData app, long time) {
        // apply writes in the background; apps with the same app_id share one entry.
        prefs.edit().putLong(app.app_id, time).apply();
    }

    public long getCheckTime(PersonAppData app) {
        return prefs.getLong(app.app_id, 0);
    }
}
