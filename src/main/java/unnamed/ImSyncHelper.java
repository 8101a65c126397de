/*
 * Runs two steps in order on the calling thread: AccountManager's connection check, then
 * GroupManager.joinRooms, which stops once the account is offline.
 */
package unnamed;

/**
 * Brings the chats up to date after the app comes back: the chat connection made again if it is
 * down (which joins the rooms once it is up), the user's group rooms joined.
 */
public class ImSyncHelper {

    public static void sync() {
        AccountManager.getInstance().checkConnection();
        GroupManager.getInstance().joinRooms();
    }
}
