package unnamed;

/** Told when a chat's records were synced (cmd: the chat's id). */
public interface AccountSyncListener {

    void onAccountSync(String cmd);
}
