/*
 * One chat message with its routing, state and attachment fields. The upload methods pick which
 * local path to send and under which part. They post the file's bytes base64-encoded to the
 * "file_upload" action and store the returned url in thumbUrl, mediaUrl or remoteUrl. They then
 * rebuild the body through MessageUtil.buildBody and report once to the callback. Identity is the
 * message id alone.
 */
package unnamed;

import android.content.Context;
import android.util.Base64;

import com.ralreno.oncon.app.im.data.ChatSession;

import java.io.File;
import java.io.Serializable;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * One chat message, sent or received. Its content is the body that travels over XMPP: plain text,
 * or "m1_extend_msg@@@sitech-oncon@@@v1.0|||type=N|||k=v..." for the other kinds. Attachments are
 * uploaded to the backend's file action first; the body then carries their addresses.
 */
public class ChatMessage implements Serializable {

    public static final String EXTEND_HEAD = "m1_extend_msg@@@sitech-oncon@@@v1.0";

    public static final String CALL_MISSED = "missed";
    public static final String CALL_REJECTED = "rejected";
    public static final String CALL_ENDED = "ended";
    public static final String NOTICE_MISSED = "1";
    public static final String STATUS_TEXT_MISSED = "missed call";

    /** The kinds of message; the number is the body's type (0: plain text). Intents carry the ordinal. */
    public enum MessageKind {
        /**
         * The declaration order fixes the ordinals that intents carry, so inserting or reordering
         * kinds changes which kind an ordinal names; the type numbers themselves are not in order.
         */
        TYPE_TEXT(0), TYPE_IMAGE(4), TYPE_AUDIO(5), TYPE_VIDEO(6), TYPE_FILE(7), TYPE_LOC(2),
        TYPE_SNAP_PIC(8), TYPE_TALK_PIC(9), TYPE_DYN_EXP(3), TYPE_MUSIC(11), TYPE_MESSAGE_RECORD(63),
        TYPE_PUBLICACCOUNT_NAMECARD(19), TYPE_IMAGE_TEXT(20), TYPE_LINK_MSG(27), TYPE_LIVE_OP_61(61),
        TYPE_CONF_65(65), TYPE_179(179), TYPE_180(180), TYPE_REPEAL(42), TYPE_APP_NOTI(50);

        public final int type;

        MessageKind(int type) {
            this.type = type;
        }

        /**
         * Matches the body's type text against each kind's number, e.g. "4" gives TYPE_IMAGE; an
         * unknown or null type such as "99" falls back to TYPE_TEXT.
         */
        public static MessageKind of(String type) {
            for (MessageKind k : values()) {
                if (String.valueOf(k.type).equals(type)) {
                    return k;
                }
            }
            return TYPE_TEXT;
        }
    }

    public enum MessageStatus {
        STATUS_DRAFT, STATUS_ERROR, STATUS_SENT, STATUS_ARRIVED, STATUS_READED
    }

    /** Whether the other side has read it; it only moves forward. */
    public enum ReadStatus {
        UNREAD, READ
    }

    public enum MessageDirection {
        SEND_MESSAGE, RECEIVE_MESSAGE
    }

    public enum DeviceType {
        DEVICE_ANDROID
    }

    /** Link kinds; the body's subtype is the ordinal plus one. */
    public enum LinkType {
        ARTICLE
    }

    /** Where an article is shared to. */
    public enum ShareTarget {
        FRIEND
    }

    /** An upload's result, given once. */
    public interface SendCallback {
        void onResult(boolean success, String errorCode, String errorMsg);
    }

    public String messageId;
    public String chatId;
    public ChatSession.ChatType chatType = ChatSession.ChatType.P2P;
    public MessageKind kind = MessageKind.TYPE_TEXT;
    public MessageDirection direction = MessageDirection.RECEIVE_MESSAGE;
    public MessageStatus status = MessageStatus.STATUS_SENT;
    public ReadStatus readStatus = ReadStatus.UNREAD;
    public DeviceType device;
    public String sender;
    public String from;
    public String to;
    public ArrayList<String> receivers;
    public long time;
    public String content;
    public ChatMessage referenced;
    public String extra;
    public boolean visible = true;
    public boolean persisted;
    public int duration;
    public int snapTime;
    public boolean original;
    public String localPath;
    public String mediaPath;
    public String videoPath;
    public String fileName;
    public String remoteUrl;
    public String thumbUrl;
    public String mediaUrl;
    public long fileSize;
    public long mediaSize;
    public long videoSize;
    public String callNotice;
    public String callStatusText;

    /** The quoted message as the reference extension carries it: "sender:text". */
    public String getReferenceText() {
        // Gives "" with no quoted message; a quote from sender "u1" with content "hi" gives
        // "u1:hi".
        return referenced == null ? "" : referenced.sender + ":" + referenced.content;
    }

    /** Uploads the picture (or, for a video, the video). */
    public void uploadMedia(Context context, SendCallback callback) {
        boolean video = kind == MessageKind.TYPE_VIDEO;
        // A video sends videoPath, anything else localPath; both land in remoteUrl, since upload
        // tells apart only "thumb" and "audio".
        upload(context, video ? videoPath : localPath, video ? "video" : "media", callback);
    }

    public void uploadAudio(Context context, SendCallback callback) {
        upload(context, mediaPath, "audio", callback);
    }

    public void uploadFile(Context context, SendCallback callback) {
        upload(context, localPath, "media", callback);
    }

    public void uploadLocation(Context context, SendCallback callback) {
        upload(context, localPath, "media", callback);
    }

    public void uploadVideoThumb(Context context, SendCallback callback) {
        upload(context, localPath, "thumb", callback);
    }

    /** Posts the file to the backend's file action; its address goes into the body. */
    private void upload(Context context, String path, String part, SendCallback callback) {
        String url;
        try {
            // The whole file is read into memory and sent as one base64 string without line
            // breaks.
            byte[] bytes = Files.readAllBytes(new File(path).toPath());
            ApiResponse resp = new BaseApi(context).send("file_upload", "name", new File(path).getName(),
                    "data", Base64.encodeToString(bytes, Base64.NO_WRAP));
            // A failed response leaves url null, so the callback gets the response's status and
            // message as the error.
            url = resp.isSuccess() ? ((org.json.JSONObject) resp.getData()).optString("url") : null;
            if (url == null) {
                callback.onResult(false, resp.getStatus(), resp.getMessage());
                return;
            }
        } catch (Exception e) {
            // A read or request failure reports code "1" with the exception's message, which
            // becomes "null" when it has none.
            callback.onResult(false, "1", String.valueOf(e.getMessage()));
            return;
        }
        // The part names which field receives the address: "thumb" goes to thumbUrl, "audio" to
        // mediaUrl, and "media" and "video" to remoteUrl.
        if ("thumb".equals(part)) {
            thumbUrl = url;
        } else if ("audio".equals(part)) {
            mediaUrl = url;
        } else {
            remoteUrl = url;
        }
        // The body is rebuilt only after the address is stored, so the sent content carries the
        // new url; success is reported last.
        MessageUtil.buildBody(this);
        callback.onResult(true, "", "");
    }

    @Override
    public boolean equals(Object o) {
        // Two messages are equal only when both carry the same non-null id; a message with a null
        // id equals no object, and its hash is 0.
        return o instanceof ChatMessage && messageId != null && messageId.equals(((ChatMessage) o).messageId);
    }

    @Override
    public int hashCode() {
        return messageId == null ? 0 : messageId.hashCode();
    }
}
