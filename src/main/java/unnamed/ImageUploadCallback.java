/*
 * Forwards an image or snapshot upload's outcome, with its error code and text, to the sender's
 * onSendResult for the owning task.
 */
package unnamed;

class ImageUploadCallback implements ChatMessage.SendCallback {

    final SendTask task;

    ImageUploadCallback(SendTask task) {
        this.task = task;
    }

    @Override
    public void onResult(boolean success, String errorCode, String errorMsg) {
        task.sender
                .onSendResult(task.originalId, success, task.joinGroup, errorCode, errorMsg);
    }
}
