package unnamed;

import com.ralreno.oncon.app.im.data.ImDataManager;

/**
 * Brings the chats up to date after the app comes back.
 */
public class ImSyncHelper {

    public static void sync() {
        ImDataManager.reloadConversations();
    }
}
