/*
 * Forwards the result of uploading a location's map image to onSendResult, keyed by the SendTask's
 * original message id and join flag.
 */
package unnamed;

class LocationUploadCallback implements ChatMessage.SendCallback {

    final SendTask task;

    LocationUploadCallback(SendTask task) {
        this.task = task;
    }

    @Override
    public void onResult(boolean success, String errorCode, String errorMsg) {
        task.sender
                .onSendResult(task.originalId, success, task.joinGroup, errorCode, errorMsg);
    }
}
