/*
 * Runs the version checks once, in the constructor, against an int kept under pref_version in the
 * same file.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Opens a preferences file that carries its own version: a new file gets onCreate, a file stored
 * with a lower version gets onUpgrade, and the version is then stored.
 */
public abstract class SharedPrefsHelper {

    private static final String VERSION_KEY = "pref_version";

    private final SharedPreferences prefs;

    public SharedPrefsHelper(Context context, String prefFileName, int prefVersion) {
        prefs = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
        // A missing key reads as 0, so 0 marks a new file; with a prefVersion of 0 nothing is ever
        // stored and onCreate runs on every open.
        int stored = prefs.getInt(VERSION_KEY, 0);
        if (stored == 0) {
            onCreate(prefs);
        } else if (stored < prefVersion) {
            // Example: stored 2 with prefVersion 3 calls onUpgrade(prefs, 2, 3) and then stores 3.
            // A stored version above prefVersion runs neither hook but is overwritten with the
            // lower one.
            onUpgrade(prefs, stored, prefVersion);
        }
        if (stored != prefVersion) {
            // commit writes synchronously, so the version is stored before the constructor
            // returns; the hooks run from this constructor, before the subclass's own fields are
            // initialized.
            prefs.edit().putInt(VERSION_KEY, prefVersion).commit();
        }
    }

    public SharedPreferences getPreferences() {
        return prefs;
    }

    public abstract void onCreate(SharedPreferences prefs);

    public abstract void onUpgrade(SharedPreferences prefs, int oldVersion, int newVersion);
}
