/*
 * Serializes message sends on one worker thread and tracks a timeout thread per message id, which
 * a sent status interrupts.
 */
package unnamed;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.ChatMessage.MessageStatus;

/**
 * Sends one message at a time, in order. Each message's timeout runs on its own thread and is
 * stopped once the server has the message.
 */
public class SendQueue {

    private static final SendQueue instance = new SendQueue();

    /**
     * A single-thread executor runs posted tasks one at a time, in the order they were posted.
     */
    private final ExecutorService queue = Executors.newSingleThreadExecutor();
    private final HashMap<String, Thread> timeouts = new HashMap<>();

    public static SendQueue getInstance() {
        return instance;
    }

    public void post(Runnable task) {
        queue.execute(task);
    }

    /**
     * A second task for the same id replaces the map entry, but the earlier thread keeps running
     * and can no longer be interrupted from here.
     */
    public synchronized void setTimeoutTask(String id, SendTimeoutTask task) {
        Thread thread = new Thread(task, "send-timeout-" + id);
        timeouts.put(id, thread);
        thread.start();
    }

    public synchronized void clearTimeout(String id) {
        // Only forgets the thread; unlike updateStatus it does not interrupt it.
        timeouts.remove(id);
    }

    /** A sent message's timeout is stopped. */
    public synchronized void updateStatus(String id, MessageStatus status) {
        Thread thread = timeouts.get(id);
        // Any status other than STATUS_SENT leaves the timeout running.
        if (status == MessageStatus.STATUS_SENT && thread != null) {
            timeouts.remove(id);
            thread.interrupt();
        }
    }
}
