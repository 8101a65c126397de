package unnamed;

/**
 * Starts the voice upload once the picture upload succeeds; a failed picture fails the send.
 */
class TalkPicUploadCallback implements ChatMessage.SendCallback {

    final SendTask task;

    TalkPicUploadCallback(SendTask task) {
        this.task = task;
    }

    @Override
    public void onResult(boolean success, String errorCode, String errorMsg) {
        if (!success) {
            task.sender.onSendResult(task.originalId, false, task.joinGroup, errorCode, errorMsg);
            return;
        }
        task.message.uploadAudio(task.sender.context, new TalkPicResultCallback(
                this));
    }
}
