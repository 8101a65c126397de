/*
 * Final link of the video upload chain: reports the thumbnail upload's result for the parent
 * callback's task to MessageSender.onSendResult.
 */
package unnamed;

class VideoThumbCallback implements ChatMessage.SendCallback {

    final VideoUploadCallback videoCallback;

    VideoThumbCallback(VideoUploadCallback videoCallback) {
        this.videoCallback = videoCallback;
    }

    @Override
    public void onResult(boolean success, String errorCode, String errorMsg) {
        videoCallback.task.sender.onSendResult(videoCallback.task.originalId, success,
                videoCallback.task.joinGroup, errorCode, errorMsg);
    }
}
