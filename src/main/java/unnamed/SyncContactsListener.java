/*
 * One callback carrying whether the enterprise contact sync succeeded.
 */
package unnamed;

/**
 * Registered under "LISTENER_SYNC_ENTER_CONTACTS"; told when an enterprise contact sync ended.
 */
public interface SyncContactsListener {
    void onSyncFinished(boolean success);
}
