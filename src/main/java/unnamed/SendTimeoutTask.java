/*
 * Waits the given number of seconds, then marks the task's message failed with code 1 and clears
 * its timeout entry in SendQueue; markSendFailed only changes a message still in draft.
 */
package unnamed;

class SendTimeoutTask implements Runnable {

    final SendTask task;
    final int timeout;

    SendTimeoutTask(SendTask task, int timeout) {
        this.task = task;
        this.timeout = timeout;
    }

    @Override
    public void run() {
        try {
            // timeout is in seconds. An interrupt during the sleep skips the failure marking and
            // only prints the message id.
            Thread.sleep(timeout * 1000);
            task.sender
                    .markSendFailed(task.message.chatId, task.message.messageId, "1", "send message timeout");
            SendQueue.getInstance().clearTimeout(task.message.messageId);
        } catch (InterruptedException e) {
            System.out.println(task.message.messageId + "  send err thread interrupted 3");
        }
    }
}
