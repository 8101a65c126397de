/*
 * Final step of the picture-plus-voice upload: passes the voice upload's result, through the
 * parent TalkPicUploadCallback's task, to MessageSender.onSendResult.
 */
package unnamed;

class TalkPicResultCallback implements ChatMessage.SendCallback {

    final TalkPicUploadCallback talkPicCallback;

    TalkPicResultCallback(TalkPicUploadCallback talkPicCallback) {
        this.talkPicCallback = talkPicCallback;
    }

    @Override
    public void onResult(boolean success, String errorCode, String errorMsg) {
        talkPicCallback.task.sender.onSendResult(talkPicCallback.task.originalId, success,
                talkPicCallback.task.joinGroup, errorCode, errorMsg);
    }
}
