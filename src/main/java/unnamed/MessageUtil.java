/*
 * Reads and writes the '|||'-separated body format. parseExtras splits a body into key=value
 * fields, attachBody uses them to set a received message's kind and attachment fields, and
 * buildBody and encode produce bodies in that format for sending.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.delay.packet.DelayInformation;
import org.json.JSONObject;

import unnamed.ChatMessage.MessageKind;

/**
 * The message body format: "head|||type=N|||k=v|||..." for all kinds but plain text.
 */
public class MessageUtil {

    /** The "|||k=v" fields of a body. */
    public static HashMap<String, String> parseExtras(String body) {
        HashMap<String, String> extras = new HashMap<>();
        if (body == null) {
            return extras;
        }
        // Each field is split at its first '=', so "url=a=b" gives url "a=b". Fields with no '='
        // or a leading '=' are skipped, as is the head if it holds none, and a repeated key keeps
        // its last value.
        for (String field : body.split("\\|\\|\\|")) {
            int eq = field.indexOf('=');
            if (eq > 0) {
                extras.put(field.substring(0, eq), field.substring(eq + 1));
            }
        }
        return extras;
    }

    /** A JSON notice (call record, call status) as a body of its type. */
    public static String encode(String json) {
        String type = "";
        try {
            // Unparsable JSON leaves the type "" and the body is still built.
            type = new JSONObject(json).optString("type");
        } catch (Exception e) {
            com.ralreno.core.util.Log.d(e.getMessage());
        }
        // NO_WRAP keeps the Base64 free of line breaks. Its '=' padding stays in the data value
        // because parseExtras splits only at the first '='.
        return ChatMessage.EXTEND_HEAD + "|||type=" + type + "|||data="
                + Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** Sets the message's kind and attachment fields from a body. */
    public static void attachBody(ChatMessage message, String body) {
        message.content = body;
        // Bodies without EXTEND_HEAD, null included, are plain text and get no attachment fields.
        if (body == null || !body.startsWith(ChatMessage.EXTEND_HEAD)) {
            message.kind = MessageKind.TYPE_TEXT;
            return;
        }
        HashMap<String, String> extras = parseExtras(body);
        message.kind = MessageKind.of(extras.get("type"));
        // For audio, the url field is the sound itself. Every other kind reads url as the remote
        // file and audio as an attached sound, mirroring buildBody.
        if (message.kind == MessageKind.TYPE_AUDIO) {
            message.mediaUrl = extras.get("url");
        } else {
            message.remoteUrl = extras.get("url");
            message.mediaUrl = extras.get("audio");
        }
        message.thumbUrl = extras.get("thumb");
        message.fileName = extras.get("name");
        if (extras.containsKey("size")) {
            // A non-numeric size or snaptime makes parseLong or parseInt throw
            // NumberFormatException out of this method.
            message.fileSize = Long.parseLong(extras.get("size"));
        }
        if (extras.containsKey("snaptime")) {
            message.duration = Integer.parseInt(extras.get("snaptime"));
        }
    }

    /** The body of an uploaded attachment, from the addresses the uploads gave. */
    static void buildBody(ChatMessage m) {
        String head = ChatMessage.EXTEND_HEAD + "|||type=" + m.kind.type;
        switch (m.kind) {
            case TYPE_IMAGE:
                m.content = head + "|||url=" + m.remoteUrl + "|||size=" + m.fileSize + "|||original=" + m.original;
                break;
            case TYPE_SNAP_PIC:
                m.content = head + "|||url=" + m.remoteUrl + "|||size=" + m.fileSize + "|||snaptime=" + m.duration;
                break;
            case TYPE_AUDIO:
                m.content = head + "|||url=" + m.mediaUrl + "|||size=" + m.mediaSize;
                break;
            case TYPE_VIDEO:
                m.content = head + "|||url=" + m.remoteUrl + "|||thumb=" + m.thumbUrl + "|||size=" + m.videoSize;
                break;
            case TYPE_TALK_PIC:
                m.content = head + "|||url=" + m.remoteUrl + "|||audio=" + m.mediaUrl;
                break;
            case TYPE_FILE:
                m.content = head + "|||url=" + m.remoteUrl + "|||name=" + m.fileName + "|||size=" + m.fileSize;
                break;
            case TYPE_LOC:
                // Location bodies already carry their text, so url is appended only once; calling
                // again does not add a second one.
                if (!m.content.contains("|||url=")) {
                    m.content = m.content + "|||url=" + m.remoteUrl;
                }
                break;
            default:
                break;
        }
    }

    /** Whether the message has a body to send. */
    public static boolean isReady(ChatMessage message) {
        return !TextUtils.isEmpty(message.content);
    }

    /** The server's time for a message it held (offline delivery), or 0. */
    public static long getTimestamp(Message packet) {
        DelayInformation delay = DelayInformation.from(packet);
        // Delay information marks a stanza the server held; 0 tells callers to use their own
        // clock.
        return delay == null ? 0 : delay.getStamp().getTime();
    }
}
