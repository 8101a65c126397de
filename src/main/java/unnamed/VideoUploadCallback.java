/*
 * First link of the video upload chain: on success it starts the thumbnail upload with a
 * VideoThumbCallback, and on failure it reports the error to onSendResult at once.
 */
package unnamed;

class VideoUploadCallback implements ChatMessage.SendCallback {

    final SendTask task;

    VideoUploadCallback(SendTask task) {
        this.task = task;
    }

    @Override
    public void onResult(boolean success, String errorCode, String errorMsg) {
        if (success) {
            task.message.uploadVideoThumb(task.sender.context,
                    new VideoThumbCallback(this));
        } else {
            task.sender.onSendResult(task.originalId, success, task.joinGroup, errorCode, errorMsg);
        }
    }
}
