/*
 * Relays a file upload's outcome to MessageSender.onSendResult, using the owning SendTask's
 * original id and join flag.
 */
package unnamed;

class FileUploadCallback implements ChatMessage.SendCallback {

    final SendTask task;

    FileUploadCallback(SendTask task) {
        this.task = task;
    }

    @Override
    public void onResult(boolean success, String errorCode, String errorMsg) {
        task.sender.onSendResult(task.originalId, success, task.joinGroup, errorCode, errorMsg);
    }
}
