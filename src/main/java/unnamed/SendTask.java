/*
 * Runs on SendQueue for one queued message: it waits briefly, arms a timeout scaled to the
 * attachment size, and then either reports success at once or starts the matching upload. Each
 * upload's callback chain ends in MessageSender.onSendResult. originalId keys the result in
 * pendingMessages, and joinGroup is handed back as onSendResult's sendByPost flag.
 */
package unnamed;

import android.os.SystemClock;
import android.text.TextUtils;

import com.ralreno.core.util.Log;

import java.io.File;

import unnamed.ChatMessage.MessageKind;

class SendTask implements Runnable {

    final MessageSender sender;

    final ChatMessage message;
    /**
     * Set from enqueue's loaded flag; when true, every upload is skipped.
     */
    final boolean skipUpload;
    final String originalId;
    final boolean joinGroup;

    SendTask(MessageSender sender, ChatMessage message, boolean skipUpload, String originalId,
            boolean joinGroup) {
        this.sender = sender;
        this.message = message;
        this.skipUpload = skipUpload;
        this.originalId = originalId;
        this.joinGroup = joinGroup;
    }

    // 上传文件
    @Override
    public void run() {
        SystemClock.sleep(500);
        MessageKind kind = message.kind;
        try {
            // Base of 10 seconds for kinds without attachments. Attachment kinds use 15 seconds
            // plus the whole KB divided by 12, doubled for pictures. For example, a 240 KB image
            // gives 240/12*2 = 40, so 55 seconds; files under 12 KB add nothing because of integer
            // division.
            int timeout = 10;
            if (MessageKind.TYPE_IMAGE == kind) {
                // 超时时间，按文件大小计算
                timeout = (int) (15 + (new File(message.localPath).length() / 1024 / 12 * 2));
            } else if (MessageKind.TYPE_AUDIO == kind) {
                // Audio adds one second per 12 KB, so 60 KB gives 15 + 5 = 20 seconds.
                timeout = (int) (15 + (new File(message.mediaPath).length() / 1024 / 12));
            } else if (MessageKind.TYPE_VIDEO == kind) {
                // 缩略图上传时间与图片一样 缩略图超时时间 + 视频超时时间，
                timeout = (int) (15 + (new File(message.localPath).length() / 1024 / 12 * 2) + (15 + (new File(
                        message.videoPath).length() / 1024 / 12)));
            } else if (MessageKind.TYPE_TALK_PIC == kind) {
                // 图片超时时间 + 语音超时时间
                timeout = (int) (15 + (new File(message.localPath).length() / 1024 / 12 * 2) + (15 + (new File(
                        message.mediaPath).length() / 1024 / 12)));
            } else if (MessageKind.TYPE_SNAP_PIC == kind) {
                // 超时时间，按文件大小计算
                timeout = (int) (15 + (new File(message.localPath).length() / 1024 / 12 * 2));
            } else if (MessageKind.TYPE_FILE == kind) {
                // Files use the same rate as audio.
                timeout = (int) (15 + (new File(message.localPath).length() / 1024 / 12));
            } else if (MessageKind.TYPE_LOC == kind && !TextUtils.isEmpty(message.localPath)) {
                // A location gets a size-based timeout only when it has an image to upload.
                timeout = (int) (15 + (new File(message.localPath).length() / 1024 / 12));
            }
            // The timeout task is registered with SendQueue under the message id; when it fires,
            // it marks the message failed with code 1.
            SendQueue.getInstance().setTimeoutTask(message.messageId,
                    new SendTimeoutTask(this, timeout));
        } catch (Exception e) {
            Log.logException(e);
            // Any error here, such as a null path passed to new File, marks the message failed,
            // but run still continues to the send step below.
            sender.markSendFailed(message.chatId, message.messageId, "1", e.getMessage());
        }

        // Text-style kinds, a location without an image, and any task with skipUpload report
        // success immediately without uploading.
        if (MessageKind.TYPE_TEXT == kind
                || ((MessageKind.TYPE_LOC == kind) && (TextUtils.isEmpty(message.localPath)))
                || MessageKind.TYPE_DYN_EXP == kind || MessageKind.TYPE_MUSIC == kind
                || kind == MessageKind.TYPE_PUBLICACCOUNT_NAMECARD
                || kind == MessageKind.TYPE_IMAGE_TEXT || kind == MessageKind.TYPE_LINK_MSG
                || kind == MessageKind.TYPE_LIVE_OP_61 || kind == MessageKind.TYPE_MESSAGE_RECORD
                || kind == MessageKind.TYPE_CONF_65 || kind == MessageKind.TYPE_179
                || kind == MessageKind.TYPE_180 || skipUpload) {
            sender.onSendResult(originalId, true, joinGroup, "", "");
        } else if (kind == MessageKind.TYPE_IMAGE || kind == MessageKind.TYPE_SNAP_PIC) {
            // An image or snapshot that already has a remote URL is not uploaded again.
            if (!TextUtils.isEmpty(message.remoteUrl)) {
                sender.onSendResult(originalId, true, joinGroup, "", "");
            } else {
                message.uploadMedia(sender.context, new ImageUploadCallback(this));
            }
        } else if (kind == MessageKind.TYPE_AUDIO) {
            message.uploadAudio(sender.context, new AudioUploadCallback(this));
        } else if (kind == MessageKind.TYPE_VIDEO) {
            // Video chain: the media upload first, then the thumbnail through VideoUploadCallback,
            // which starts VideoThumbCallback.
            message.uploadMedia(sender.context, new VideoUploadCallback(this));
        } else if (kind == MessageKind.TYPE_TALK_PIC) {
            // Picture-plus-voice chain: the picture upload first, then TalkPicUploadCallback
            // starts the voice upload.
            message.uploadMedia(sender.context, new TalkPicUploadCallback(this));
        } else if (MessageKind.TYPE_FILE == kind) {
            message.uploadFile(sender.context, new FileUploadCallback(this));
        } else if ((MessageKind.TYPE_LOC == kind) && (!TextUtils.isEmpty(message.localPath))) {
            message.uploadLocation(sender.context, new LocationUploadCallback(this));
        }
    }
}
