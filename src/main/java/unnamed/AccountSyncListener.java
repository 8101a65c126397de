/*
 * A callback with a single method, so a lambda can implement it; the argument names the chat
 * concerned.
 */
package unnamed;

/** Told when a chat's records were synced. */
public interface AccountSyncListener {

    void onAccountSync(String chatId);
}
