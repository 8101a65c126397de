/*
 * Passes the result of a voice upload straight to MessageSender.onSendResult, keyed by the owning
 * SendTask's original id and join flag.
 */
package unnamed;

class AudioUploadCallback implements ChatMessage.SendCallback {

    final SendTask task;

    AudioUploadCallback(SendTask task) {
        this.task = task;
    }

    @Override
    public void onResult(boolean success, final String errorCode, final String errorMsg) {
        task.sender.onSendResult(task.originalId, success, task.joinGroup, errorCode, errorMsg);
    }
}
