/*
 * Reads every entry of the private oncon_settings preferences file into a new map of strings.
 */
package unnamed;

import android.content.Context;

import com.ralreno.oncon.application.MyApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * The settings kept for an offline login: those the backend handed the app, restored when the
 * app logs in without it.
 */
public class SettingsStore {

    private static final String FILE = "oncon_settings";

    public Map<String, String> getSettings() {
        HashMap<String, String> settings = new HashMap<>();
        for (Map.Entry<String, ?> e : MyApplication.getInstance().getSharedPreferences(FILE, Context.MODE_PRIVATE).getAll().entrySet()) {
            // Each value becomes text through String.valueOf, so a stored boolean true reads as
            // "true" and an int 5 as "5"; an empty file gives an empty map.
            settings.put(e.getKey(), String.valueOf(e.getValue()));
        }
        return settings;
    }
}
