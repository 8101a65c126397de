/*
 * Callback with the changed message, its target and the new status.
 */
package unnamed;

/** Told when a message's status changes: sending, sent, failed (with the error text), read. */
public interface MessageStatusListener {

    void onMessageStatusChanged(ChatMessage message, String target, String status);
}
