/*
 * Process-wide online flag that starts true; it is volatile so a write on one thread is seen by
 * readers on others.
 */
package unnamed;

/**
 * Whether the app is logged in online or only offline (with the stored account).
 */
public class LoginStateHelper {

    private static volatile boolean online = true;

    public static void setOnline(boolean isOnline) {
        online = isOnline;
    }

    public static boolean isOnline() {
        return online;
    }
}
