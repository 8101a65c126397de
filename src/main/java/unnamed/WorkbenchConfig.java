/*
 * Reads workbench strings from a private preferences file through one shared instance. It also
 * fills ${key} placeholders in templates with values the caller supplies.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * The workbench's configured values (titles of the commonly used categories, the group title
 * template, the app store address), kept in the "workbench_config" preferences.
 */
public class WorkbenchConfig {

    private static WorkbenchConfig instance;
    private final SharedPreferences prefs;

    private WorkbenchConfig(Context context) {
        prefs = context.getSharedPreferences("workbench_config", Context.MODE_PRIVATE);
    }

    /**
     * It is synchronized so two first calls cannot build two instances. Later calls ignore their
     * context, because prefs were already taken from the first one.
     */
    public static synchronized WorkbenchConfig getInstance(Context context) {
        if (instance == null) {
            instance = new WorkbenchConfig(context);
        }
        return instance;
    }

    public String getValue(String key) {
        // A missing key gives an empty string, not null.
        return prefs.getString(key, "");
    }

    /** The template with each ${key} replaced by its value; def for an empty template. */
    public String fill(String template, Map<String, String> values, String def) {
        if (template == null || template.length() == 0) {
            return def;
        }
        // Each entry replaces every occurrence of its placeholder. For example, "${name} group"
        // with {name=Sales} gives "Sales group". Placeholders with no entry stay in the text, and
        // a null value makes replace throw.
        for (Map.Entry<String, String> e : values.entrySet()) {
            template = template.replace("${" + e.getKey() + "}", e.getValue());
        }
        return template;
    }
}
