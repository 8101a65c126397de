package unnamed;

/**
 * Starts the voice upload once the picture upload returns.
 */
class TalkPicUploadCallback implements ChatMessage.SendCallback {

    final SendTask task;

    TalkPicUploadCallback(SendTask task) {
        this.task = task;
    }

    @Override
    public void onResult(boolean success, String errorCode, String errorMsg) {
        task.message.uploadAudio(task.sender.context, new TalkPicResultCallback(
                TalkPicUploadCallback.this));
    }
}
