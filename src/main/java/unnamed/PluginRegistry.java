/*
 * Keeps built-in plugins in one static map guarded by the class lock; registering a key again
 * replaces its handler, and an unknown key gives null.
 */
package unnamed;

import java.util.HashMap;

/** The built-in plugins by key. */
public class PluginRegistry {

    private static final HashMap<String, PluginHandler> handlers = new HashMap<>();

    public static synchronized void register(String key, PluginHandler handler) {
        handlers.put(key, handler);
    }

    public static synchronized PluginHandler get(String key) {
        return handlers.get(key);
    }
}
