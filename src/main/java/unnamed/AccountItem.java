/*
 * A plain holder that AccountStore's query fills field by field. Its fields are package-private,
 * so only classes in this package set them, and the password has no getter.
 */
package unnamed;

/**
 * An account that has logged in on this device, as AccountStore keeps it.
 */
public class AccountItem {

    String username;
    String password;
    String syncTime;
    String headTimestamp;
    String cachedInfo;
    String cachedState;

    public String getUsername() {
        return username;
    }

    public String getSyncTime() {
        return syncTime;
    }

    public String getHeadTimestamp() {
        return headTimestamp;
    }

    public String getCachedInfo() {
        return cachedInfo;
    }

    public String getCachedState() {
        return cachedState;
    }
}
