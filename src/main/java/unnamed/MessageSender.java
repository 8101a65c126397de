/*
 * Builds outgoing chat messages of many kinds, stores them, and drives each one through the send
 * pipeline from a single process-wide instance. The content-building send methods fill a
 * ChatMessage through createMessage and hand it to enqueue, or to enqueueSend for comma-separated
 * batch ids; these persist the message, refresh the UI and post work to SendQueue. A SendTask
 * uploads any attachment and calls back onSendResult, which turns the message into an XMPP packet
 * and sends it, or calls the batch API. pendingMessages links these steps by message id. markSent,
 * markSendFailed and onMessageSent settle the final status, while the receipt and repeal methods
 * react to packets coming back.
 */
package unnamed;

import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.api.core.util.network.FieldFormatter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONObject;

import unnamed.ChatMessage.LinkType;
import unnamed.ChatMessage.MessageDirection;
import unnamed.ChatMessage.MessageKind;
import unnamed.ChatMessage.MessageStatus;
import com.ralreno.oncon.app.im.data.ChatSession.ChatType;

/**
 * 消息发送器 一条消息处理流程：
 * 
 * 消息初始化 写入数据库/更新界面(发送中) 加入发送队列 有附件需要上传？ 是 开始上传 上传结果？ 成功 是否服务器接受超时？ 是 发送失败 否
 * 发送消息 否 通知发送结果
 * 
 */
public class MessageSender extends BaseSender {

    /**
     * Monitor that guards the one-time construction in getInstance.
     */
    private static final Object lock = new Object();

    /**
     * Declared volatile so a thread that sees a non-null instance in the unlocked check also sees
     * it fully constructed.
     */
    private static volatile MessageSender instance;

    // 待发送队列
    Map<String, ChatMessage> pendingMessages = Collections.synchronizedMap(new HashMap<String, ChatMessage>());
    // 主动撤销消息列表
    public HashMap<String, ChatMessage> repealMessages = new HashMap<String, ChatMessage>();

    // 单例
    public static MessageSender getInstance() {
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner check stops two threads that both saw null from each building an instance.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new MessageSender();
                }
            }
        }
        return instance;
    }

    /**
     * Entry point without a receiver list: receivers stay null, so buildMessage adds no receivers
     * extension.
     */
    public ChatMessage createMessage(String chatId, MessageKind kind, ChatType chatType) {
        return createMessage(chatId, null, kind, chatType);
    }

    /**
     * Each call gets a fresh random UUID as messageId. That id later serves as the stanza id and
     * as the key in pendingMessages and the store. Status starts as draft, and time is the local
     * clock until onMessageSent may replace it with the server timestamp.
     */
    private ChatMessage createMessage(String chatId, ArrayList<String> receivers, MessageKind kind,
            ChatType chatType) {
        ChatMessage message = new ChatMessage();
        message.device = ChatMessage.DeviceType.DEVICE_ANDROID;
        message.sender = AccountManager.getInstance().getUsername();
        message.messageId = UUID.randomUUID().toString();
        message.direction = MessageDirection.SEND_MESSAGE;
        message.status = MessageStatus.STATUS_DRAFT;
        message.receivers = receivers;
        message.time = System.currentTimeMillis();
        message.chatId = chatId;
        message.kind = kind;

        // A null chatType keeps whatever new ChatMessage() set, so callers can pass null to avoid
        // overriding it.
        if (chatType != null) {
            message.chatType = chatType;
        }
        return message;
    }

    public ChatMessage sendText(String chatId, String text, ChatType chatType, boolean isGroup,
            ChatMessage referenced) {
        // Delegates with a null receiver list.
        return sendText(chatId, text, null, chatType, isGroup, referenced);
    }

    public ChatMessage sendText(String chatId, String text, ArrayList<String> receivers,
            ChatType chatType, boolean isGroup, ChatMessage referenced) {
        // A null chat id or null text returns null, and nothing is stored or queued.
        if (chatId == null || text == null) {
            return null;
        }
        ChatMessage message;
        // With receivers, the private overload records them for the receivers extension; without
        // them, the public overload leaves the list null.
        if (receivers != null) {
            message = createMessage(chatId, receivers, MessageKind.TYPE_TEXT, chatType);
        } else {
            message = createMessage(chatId, MessageKind.TYPE_TEXT, chatType);
        }

        message.content = text;
        // The referenced message only becomes a packet extension for text messages, inside
        // buildMessage.
        if (referenced != null) {
            message.referenced = referenced;
        }
        // Flags: not sent by post, stored in MessageStore, and not treated as already loaded, so
        // SendTask decides on uploads by kind.
        enqueue(message, false, true, false);
        return message;
    }

    public ChatMessage sendWithType(String chatId, String content, MessageKind type) {
        // A comma in chatId marks a batch send, so "a,b" gives ChatType.BATCH; any other id passes
        // null and keeps the default type. chatId must not be null here, because indexOf is called
        // on it.
        ChatMessage message = createMessage(chatId, type, chatId.indexOf(",") > -1 ? ChatType.BATCH : null);
        message.content = content;
        // Batch messages skip enqueue and SendTask and go through enqueueSend, which calls the
        // batch API directly.
        if (ChatType.BATCH == message.chatType) {
            enqueueSend(message);
        } else {
            enqueue(message, false, true, false);
        }
        return message;
    }

    /**
     * 消息转发，消息原封不动，只改变消息类型和接收者
     */
    public ChatMessage sendWithContent(String content, String chatId, ChatType chatType,
            MessageKind kind) {
        ChatMessage message = createMessage(chatId, kind, chatType);
        message.content = content;
        MessageUtil.attachBody(message, content);
        // Passing loaded as true becomes SendTask.skipUpload, so the forwarded copy reports
        // success at once without uploading an attachment again.
        enqueue(message, false, true, true);
        return message;
    }

    // 截图消息
    public ChatMessage sendSnapPic(String chatId, String mediaPath, int duration, ChatType chatType) {
        // The snapshot file must exist at call time; otherwise null is returned before anything is
        // stored. Its length becomes fileSize.
        if (chatId == null || mediaPath == null) {
            return null;
        }
        ChatMessage message = createMessage(chatId, MessageKind.TYPE_SNAP_PIC, chatType);
        // duration is kept on the message alongside the picture path.
        message.duration = duration;
        message.localPath = mediaPath;
        File local = new File(mediaPath);
        if (local.exists()) {
            message.fileSize = local.length();
        } else {
            return null;
        }
        enqueue(message, false, true, false);
        return message;
    }

    // 实时语音
    public ChatMessage sendAudio(String chatId, String mediaPath, ChatType chatType) {
        // Null chat id or media path returns null.
        if (chatId == null || mediaPath == null) {
            return null;
        }
        ChatMessage message = createMessage(chatId, MessageKind.TYPE_AUDIO, chatType);
        // SendTask reads mediaPath to size the audio timeout, at one extra second per 12 KB.
        message.mediaPath = mediaPath;
        File local = new File(mediaPath);
        // A missing voice file returns null before the message is stored or queued.
        if (local.exists()) {
            message.mediaSize = local.length();
        } else {
            return null;
        }

        enqueue(message, false, true, false);
        return message;
    }

    // Live room Operation
    public ChatMessage sendLiveOp(String chatId, String content, ChatType chatType, boolean isGroup) {
        if (chatId == null || content == null) {
            return null;
        }
        // TYPE_LIVE_OP_61 is one of the kinds for which SendTask reports success without any
        // upload, so the content goes out directly as the body.
        ChatMessage message = createMessage(chatId, MessageKind.TYPE_LIVE_OP_61, chatType);
        message.content = content;

        enqueue(message, false, true, false);
        return message;
    }

    // 图片分享
    public ChatMessage sendImage(String chatId, String localPath, boolean original, ChatType chatType) {
        if (chatId == null || localPath == null) {
            return null;
        }
        ChatMessage message = createMessage(chatId, MessageKind.TYPE_IMAGE, chatType);
        message.localPath = localPath;
        // The original flag is kept on the message for the later upload.
        message.original = original;
        File local = new File(localPath);
        // The image must exist; its length is stored as fileSize, and SendTask doubles it in the
        // per-KB timeout.
        if (local.exists()) {
            message.fileSize = local.length();
        } else {
            return null;
        }
        enqueue(message, false, true, false);
        return message;
    }

    // 图片加语音消息
    public ChatMessage sendTalkPic(String chatId, String thumbPath, String mediaPath,
            ChatType chatType) {
        // Both the voice file (mediaPath) and the thumbnail picture (localPath) are required.
        if (chatId == null || mediaPath == null || thumbPath == null) {
            return null;
        }
        ChatMessage message = createMessage(chatId, MessageKind.TYPE_TALK_PIC, chatType);
        message.localPath = thumbPath;
        message.mediaPath = mediaPath;
        // Either file missing returns null with nothing stored. SendTask later uploads the picture
        // first and then the voice.
        File local = new File(mediaPath);
        if (local.exists()) {
            message.mediaSize = local.length();
        } else {
            return null;
        }
        File thumb = new File(thumbPath);
        if (thumb.exists()) {
            message.fileSize = thumb.length();
        } else {
            return null;
        }

        enqueue(message, false, true, false);
        return message;
    }

    public ChatMessage sendVideo(String chatId, String thumbPath, String videoPath, ChatType chatType) {
        if (chatId == null || videoPath == null || thumbPath == null) {
            return null;
        }
        ChatMessage message = createMessage(chatId, MessageKind.TYPE_VIDEO, chatType);
        // videoPath holds the clip and localPath the thumbnail. SendTask adds a timeout for each,
        // and the upload chain sends the media first and then the thumbnail.
        message.videoPath = videoPath;
        message.localPath = thumbPath;
        File local = new File(videoPath);
        // A missing clip or thumbnail returns null before anything is stored.
        if (local.exists()) {
            message.videoSize = local.length();
        } else {
            return null;
        }
        File thumb = new File(thumbPath);
        if (thumb.exists()) {
            message.fileSize = thumb.length();
        } else {
            return null;
        }
        enqueue(message, false, true, false);
        return message;
    }

    // 文件分享
    public ChatMessage sendFile(String chatId, String localPath, ChatType chatType) {
        if (chatId == null || localPath == null) {
            return null;
        }
        ChatMessage message = createMessage(chatId, MessageKind.TYPE_FILE, chatType);
        message.localPath = localPath;
        // Unlike the other media senders, the file is not checked for existence. File.length
        // returns 0 for a missing path, and any exception leaves size and name unset while the
        // message is still enqueued.
        try {
            File local = new File(localPath);
            message.fileSize = local.length();
            message.fileName = local.getName();
        } catch (Exception e) {
        }
        enqueue(message, false, true, false);
        return message;
    }

    // 地理位置分享
    public ChatMessage sendLocation(String chatId, String locMapType, String locLong,
            String locLat, String locTitle, ChatType chatType) {
        // Every location field must be non-null or null is returned.
        if (chatId == null || locMapType == null || locLong == null || locLat == null
                || locTitle == null) {
            return null;
        }
        ChatMessage message = createMessage(chatId, MessageKind.TYPE_LOC, chatType);
        // The body is a header followed by key=value fields joined with "|||".
        message.content = "m1_extend_msg@@@sitech-oncon@@@v1.0|||type=" + "2" + "|||coor="
                + locMapType + "|||long=" + locLong + "|||lat=" + locLat + "|||loc=" + locTitle;
        // enableStore is false here, so enqueue does not write this message to MessageStore. With
        // no localPath, SendTask sends it without an upload.
        enqueue(message, false, false, false);
        return message;
    }

    // location
    public ChatMessage sendLocationWithPath(String chatId, String locMapType, String locLong,
            String locLat, String locTitle, String address, String bigImgPath, ChatType chatType) {
        if (chatId == null || locMapType == null || locLong == null || locLat == null
                || locTitle == null) {
            return null;
        }
        ChatMessage message = createMessage(chatId, MessageKind.TYPE_LOC, chatType);
        // A non-empty bigImgPath makes SendTask upload it through uploadLocation before sending; a
        // null or empty path sends the text alone.
        message.localPath = bigImgPath;
        message.content = "m1_extend_msg@@@sitech-oncon@@@v1.0|||type=2|||coor=" + locMapType
                + "|||long=" + locLong + "|||lat=" + locLat + "|||loc=" + locTitle + "|||address="
                + address;
        enqueue(message, false, true, false);
        return message;
    }

    // 分享动态表情
    public ChatMessage sendDynExp(String chatId, String groupId, ChatType chatType, String desc) {
        // Only chatId and groupId are required; desc is appended as given.
        if (chatId == null || groupId == null) {
            return null;
        }

        ChatMessage message = createMessage(chatId, MessageKind.TYPE_DYN_EXP, chatType);
        message.content = "m1_extend_msg@@@sitech-oncon@@@v1.0|||type=" + "3" + "|||name=" + groupId
                + "|||desc=" + desc;
        enqueue(message, false, true, false);
        return message;
    }

    // music
    public ChatMessage sendMusic(String chatId, String songId, String songName, String singer,
            String songPath, String bigImgPath, String smallImgPath, ChatType chatType) {
        // All seven song fields are required, and each is copied into the body as its own key.
        if (chatId == null || songId == null || songName == null || singer == null
                || songPath == null || bigImgPath == null || smallImgPath == null) {
            return null;
        }
        ChatMessage message = createMessage(chatId, MessageKind.TYPE_MUSIC, chatType);
        message.content = "m1_extend_msg@@@sitech-oncon@@@v1.0|||type=" + "11" + "|||songId="
                + songId + "|||songName=" + songName + "|||singer=" + singer + "|||songPath="
                + songPath + "|||bigImgPath=" + bigImgPath + "|||smallImgPath=" + smallImgPath;
        enqueue(message, false, true, false);
        return message;
    }

    // 消息记录
    public ChatMessage sendMessageRecord(String chatId, String title, String content, String bizId,
            ChatType chatType) {
        // Title, content and bizId are all required for a message record.
        if (chatId == null || title == null || content == null || bizId == null) {
            return null;
        }
        ChatMessage message = createMessage(chatId, MessageKind.TYPE_MESSAGE_RECORD, chatType);
        message.content = "m1_extend_msg@@@sitech-oncon@@@v1.0|||type=63|||title=" + title
                + "|||content=" + content + "|||bizId=" + bizId;
        enqueue(message, false, true, false);
        return message;
    }

    // 公众号名片
    public ChatMessage sendPubAccountCard(String toUserId, String pubAccountId,
            String pubAccountName, ChatType chatType) {
        // TextUtils.isEmpty rejects both null and empty strings, which is stricter than the
        // null-only checks in the senders above.
        if (TextUtils.isEmpty(toUserId) || TextUtils.isEmpty(pubAccountId)
                || TextUtils.isEmpty(pubAccountName)) {
            return null;
        }
        ChatMessage message = createMessage(toUserId, MessageKind.TYPE_PUBLICACCOUNT_NAMECARD,
                chatType);
        // The type field comes from the kind's own type value, so the enum constant decides the
        // code written into the body.
        message.content = "m1_extend_msg@@@sitech-oncon@@@v1.0|||type=" + MessageKind.TYPE_PUBLICACCOUNT_NAMECARD.type + "|||pubaccount_id="
                + pubAccountId + "|||pubaccount_name=" + pubAccountName;
        enqueue(message, false, true, false);
        return message;
    }

    // image_text
    public ChatMessage sendImageText(String toUserId, String title, String brief, String imageUrl,
            String detailUrl, String pub_account, String author, ChatType chatType) {
        // imageUrl, pub_account and author are optional; the title, brief, detail link and
        // recipient must be non-empty.
        if (TextUtils.isEmpty(toUserId) || TextUtils.isEmpty(title) || TextUtils.isEmpty(brief)
                || TextUtils.isEmpty(detailUrl)) {
            return null;
        }
        ChatMessage message = createMessage(toUserId, MessageKind.TYPE_IMAGE_TEXT, chatType);
        message.content = "m1_extend_msg@@@sitech-oncon@@@v1.0|||type=" + MessageKind.TYPE_IMAGE_TEXT.type + "|||title=" + title
                + "|||brief=" + brief + "|||image_url=" + imageUrl + "|||detail_url=" + detailUrl
                + "|||pub_account=" + pub_account + "|||author=" + author;
        enqueue(message, false, true, false);
        return message;
    }

    /**
     * ---------------LinkMsg---------------
     */

    public ChatMessage sendLink(String toUserId, LinkType type, String title, String content,
            String link, String imgUrl, String imgWidth, String imgHeight, String source,
            ChatType chatType) {
        // A null LinkType, or an empty recipient, title, content or link, returns null.
        if (type == null || TextUtils.isEmpty(toUserId) || TextUtils.isEmpty(title)
                || TextUtils.isEmpty(content) || TextUtils.isEmpty(link)) {
            return null;
        }
        ChatMessage message = createMessage(toUserId, MessageKind.TYPE_LINK_MSG, chatType);
        // subtype is the LinkType ordinal plus one, so the first constant sends 1 and the third
        // sends 3. Reordering LinkType changes the values written into the body.
        StringBuffer bf = new StringBuffer("m1_extend_msg@@@sitech-oncon@@@v1.0|||type=27|||subtype=")
                .append(type.ordinal() + 1)
                .append("|||title=")
                .append(title)
                .append("|||desc=")
                .append(content)
                .append("|||link=")
                .append(link)
                .append("|||img_url=")
                .append(FieldFormatter.format(imgUrl))
                .append("|||img_width=")
                .append(FieldFormatter.format(imgWidth))
                .append("|||img_height=")
                .append(FieldFormatter.format(imgHeight))
                .append("|||source=")
                .append(FieldFormatter.format(source));
        // The optional image and source fields pass through FieldFormatter.format; the required
        // ones go in unchanged.
        message.content = bf.toString();
        enqueue(message, false, true, false);
        return message;
    }

    public ChatMessage sendConference(String chatId, String confPass, String confName,
            String confId, String confStartTime, String confCreatorName, ChatType chatType) {
        // Only chatId is checked; the conference fields may be null.
        if (chatId == null) {
            return null;
        }
        ChatMessage message = createMessage(chatId, MessageKind.TYPE_CONF_65, chatType);
        message.content = "m1_extend_msg@@@sitech-oncon@@@v1.0|||type=" + MessageKind.TYPE_CONF_65.type + "|||confPass="
                + confPass + "|||confName=" + confName + "|||confId=" + confId
                + "|||confStartTime=" + confStartTime + "|||confCreatorName=" + confCreatorName;
        enqueue(message, false, true, false);
        return message;
    }

    // 音视频通话记录
    public ChatMessage sendCallRecord(String chatId, String caller, String callee,
            String callStatus, String confId, String meetingId, String bizId) {
        // Every argument must be non-empty or null is returned.
        if (TextUtils.isEmpty(chatId) || TextUtils.isEmpty(caller) || TextUtils.isEmpty(callee)
                || TextUtils.isEmpty(callStatus) || TextUtils.isEmpty(confId)
                || TextUtils.isEmpty(meetingId) || TextUtils.isEmpty(bizId)) {
            return null;
        }

        // Call records are always created as P2P.
        ChatMessage message = createMessage(chatId, MessageKind.TYPE_179, ChatType.P2P);
        // The record shows as sent when the current user placed the call and as received
        // otherwise; for example, a caller equal to getUsername() gives SEND_MESSAGE.
        message.direction = TextUtils.equals(caller, AccountManager.getInstance().getUsername()) ? MessageDirection.SEND_MESSAGE
                : MessageDirection.RECEIVE_MESSAGE;

        // 设置notice
        if ((ChatMessage.CALL_MISSED.equals(callStatus) || ChatMessage.CALL_REJECTED
                .equals(callStatus)) && MessageDirection.RECEIVE_MESSAGE == message.direction) {
            message.callNotice = ChatMessage.NOTICE_MISSED;
            message.callStatusText = ChatMessage.STATUS_TEXT_MISSED;
        }

        // If building the JSON throws, content stays empty and message.content is left as new
        // ChatMessage() set it.
        String content = "";
        try {
            JSONObject json = new JSONObject();
            json.put("type", "179");
            json.put("caller", caller);
            json.put("callee", callee);
            json.put("callStatus", callStatus);
            json.put("confId", confId);
            json.put("meetingId", meetingId);
            json.put("bizId", bizId);
            content = json.toString();
        } catch (Throwable t) {
            Log.logException(t);
        }
        if (!TextUtils.isEmpty(content)) {
            Log.d(content);
            // The JSON string is passed through MessageUtil.encode before it becomes the body.
            message.content = MessageUtil.encode(content);
        }
        // enableStore is false only for CALL_ENDED, so an ended call is sent but not written to
        // MessageStore.
        enqueue(message, false, !ChatMessage.CALL_ENDED.equals(callStatus), false);
        return message;
    }

    // 音视频通话状态通知
    public ChatMessage sendCallStatus(String chatId, String caller, String callee,
            String callStatus, String callType) {
        if (TextUtils.isEmpty(chatId) || TextUtils.isEmpty(caller) || TextUtils.isEmpty(callee)
                || TextUtils.isEmpty(callStatus) || TextUtils.isEmpty(callType)) {
            return null;
        }

        // Same direction rule as sendCallRecord, but with no notice handling and always stored.
        ChatMessage message = createMessage(chatId, MessageKind.TYPE_180, ChatType.P2P);
        message.direction = TextUtils.equals(caller, AccountManager.getInstance().getUsername()) ? MessageDirection.SEND_MESSAGE
                : MessageDirection.RECEIVE_MESSAGE;

        String content = "";
        try {
            JSONObject json = new JSONObject();
            json.put("type", "180");
            json.put("caller", caller);
            json.put("callee", callee);
            json.put("callStatus", callStatus);
            json.put("callType", callType);
            content = json.toString();
        } catch (Throwable t) {
            Log.logException(t);
        }
        if (!TextUtils.isEmpty(content)) {
            Log.d(content);
            message.content = MessageUtil.encode(content);
        }
        // Unlike the call record, the status notice is stored whatever callStatus is.
        enqueue(message, false, true, false);
        return message;
    }

    // 消息初始化 写入数据库/更新界面(发送中) 加入发送队列
    public ChatMessage enqueue(ChatMessage message, boolean sendByPost, boolean enableStore,
            boolean loaded) {

        // The id is captured here and becomes SendTask.originalId, the key onSendResult uses to
        // find the message in pendingMessages.
        String messageId = message.messageId;
        // Every call resets the message to draft, which is the only status markSendFailed turns
        // into error.
        message.status = MessageStatus.STATUS_DRAFT;

        // When offline at enqueue time, the message is marked error before it is stored, so the
        // saved row and the UI show the failure at once.
        if (!NetworkUtil.isNetworkAvailable(context) || !AccountManager.getInstance().isOnline()) {
            message.status = MessageStatus.STATUS_ERROR;
        }
        // step 1 store message
        if (enableStore) {
            message.persisted = true;
            MessageStore chatStore = MessageStore.getInstance();
            // Insert when the id is unknown, otherwise update, so enqueuing an id that is already
            // stored does not add a second row. A chatId with a comma is stored as BATCH whatever
            // chatType says.
            if (chatStore.getMessage(message.chatId, message.messageId) == null) {
                if (message.chatId.indexOf(",") > -1) {
                    chatStore.insert(message.chatId, message.chatId, message, ChatType.BATCH);
                } else {
                    chatStore.insert(message.chatId, message.chatId, message, message.chatType);
                }
            } else {
                chatStore.update(message.chatId, message);
            }
        }

        // step 2 notify change
        ChatUiNotifier.notifyChanged(message);

        // Offline messages stop here and never enter pendingMessages. For P2P, the account state
        // is set to 1 and a reconnect is started.
        if (!NetworkUtil.isNetworkAvailable(context) || !AccountManager.getInstance().isOnline()) {
            if (ChatType.P2P == message.chatType) {
                AccountManager.getInstance().setState(1);
                AccountManager.getInstance().reconnect();
            }
            return message;
        }

        // Must be added before the task is posted, because the SendTask callbacks look the message
        // up here by id.
        pendingMessages.put(message.messageId, message);
        // step 3 send
        SendQueue.getInstance().post(new SendTask(this, message, loaded, messageId,
                sendByPost));
        return message;
    }

    // batch send 单独处理
    public void enqueueSend(final ChatMessage message) {

        // Batch path: the message goes into pendingMessages first and is always stored as draft,
        // unlike enqueue where storing is optional.
        final String messageId = message.messageId;
        pendingMessages.put(messageId, message);
        message.status = MessageStatus.STATUS_DRAFT;
        MessageStore chatStore = MessageStore.getInstance();
        message.persisted = true;
        if (chatStore.getMessage(message.chatId, message.messageId) == null) {
            if (message.chatId.indexOf(",") > -1) {
                chatStore.insert(message.chatId, message.chatId, message, ChatType.BATCH);
            } else {
                // Without a comma the message is stored as P2P.
                chatStore.insert(message.chatId, message.chatId, message, ChatType.P2P);
            }
        } else {
            chatStore.update(message.chatId, message);
        }

        // The UI sees the draft before any network check.
        ChatUiNotifier.notifyChanged(message);

        // Only network availability is checked here, not the account's online state. With no
        // network, the draft is marked failed with code 1 and dropped from pending.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            markSendFailed(message.chatId, message.messageId, "1", "network is unavaiable");
            pendingMessages.remove(messageId);
            return;
        }

        // 请求发出
        SendQueue.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // The runnable rereads the message by id and calls the batch API on the queue's
                // thread. A result of 0 means sent; any other value becomes the failure code, so 3
                // is passed as "3".
                ChatMessage item = pendingMessages.get(messageId);
                int result = MessageSender.this.batchApi.sendBatch(item.messageId,
                        AccountManager.getInstance().getUsername(), item.chatId, item.content);
                if (result == 0) {
                    markSent(item.chatId, item.messageId);
                } else {
                    markSendFailed(item.chatId, item.messageId, String.valueOf(result), "");
                }
                // Removed in both outcomes, so a later onSendResult for this id finds nothing and
                // returns.
                pendingMessages.remove(messageId);
            }
        });
    }

    /**
     * Called once per SendTask after uploads finish or are skipped. A missing entry means the id
     * was already handled or never queued, so duplicate results return quietly. The success path
     * needs both sendSuccess and MessageUtil.isReady; otherwise a non-batch message is saved and
     * marked failed. sendByPost carries the task's joinGroup flag.
     */
    void onSendResult(String messageId, boolean sendSuccess, boolean sendByPost, String errorCode,
            String errorMsg) {
        final ChatMessage message = pendingMessages.get(messageId);
        if (message == null) {
            return;
        }
        Message packet = null;
        if (sendSuccess && MessageUtil.isReady(message)) {
            // Chat types are compared by ordinal. P2P packets go to the one-to-one chat for
            // chatId.
            if (ChatType.P2P.ordinal() == message.chatType.ordinal()) {
                packet = buildMessage(message);
                dispatchToChat(packet, message.chatId);
            } else if (ChatType.GROUP.ordinal() == message.chatType.ordinal()) {
                // With sendByPost, the group room is joined first. A failed join marks the message
                // failed with code 1, removes it from pending and stops.
                if (sendByPost) {
                    MultiUserChat room = ChatManager.getInstance().getMultiUserChat(message.chatId);
                    if (!GroupManager.getInstance().joinRoom(room)) {
                        markSendFailed(message.chatId, message.messageId, "1", "join group fail");
                        pendingMessages.remove(messageId);
                        return;
                    }
                }
                packet = buildMessage(message);
                dispatchToChat(packet, message.chatId);
            } else if (ChatType.BATCH.ordinal() == message.chatType.ordinal()) {
                // A batch message reaching this path is sent through the batch API, where 0 means
                // success; any other code is reported as "1".
                int returnCode = batchApi.sendBatch(message.messageId,
                        AccountManager.getInstance().getUsername(), message.chatId, message.content);
                if (returnCode == 0) {
                    markSent(message.chatId, message.messageId);
                } else {
                    markSendFailed(message.chatId, message.messageId, "1", "");
                }
            }
            // Non-batch messages are saved after dispatch. Their sent status arrives later through
            // onMessageSent.
            if (ChatType.BATCH.ordinal() != message.chatType.ordinal()) {
                MessageStore.getInstance().update(message.chatId, message);
            }
        } else if (ChatType.BATCH.ordinal() != message.chatType.ordinal()) {
            MessageStore.getInstance().update(message.chatId, message);
            markSendFailed(message.chatId, message.messageId, errorCode, errorMsg);
        } else {
            markSendFailed(message.chatId, message.messageId, errorCode, errorMsg);
        }
        // Removed at the end of every path that gets this far, so an entry lives only from enqueue
        // to its single result.
        pendingMessages.remove(messageId);

    }

    /**
     * The stanza id reuses messageId so the server echo in onMessageSent finds the same stored
     * message; a random id is used only when messageId is empty. Group packets are addressed to
     * chatId@groupDomain, while chat packets get no recipient here and rely on the Chat object
     * they are sent through.
     */
    private Message buildMessage(ChatMessage message) {
        Message packet = new Message();
        packet.setBody(message.content);
        if (TextUtils.isEmpty(message.messageId)) {
            packet.setStanzaId(UUID.randomUUID().toString());
        } else {
            packet.setStanzaId(message.messageId);
        }
        if (ChatType.GROUP == message.chatType) {
            packet.setType(Message.Type.groupchat);
            packet.setTo(message.chatId + "@" + ServerConfig.groupDomain);
        } else {
            packet.setType(Message.Type.chat);
        }

        // An explicit receiver list travels as a ReceiversExtension.
        ArrayList<String> receivers = message.receivers;
        if (receivers != null) {
            ReceiversExtension ext = new ReceiversExtension(receivers);
            packet.addExtension(ext);
        }
        // 引用消息
        if (MessageKind.TYPE_TEXT == message.kind) {
            if (message.referenced != null) {
                ReferenceExtension ext = new ReferenceExtension(message.getReferenceText());
                packet.addExtension(ext);

            }
        }

        // Every packet carries a MessageExtension, added last.
        MessageExtension extension = new MessageExtension();
        packet.addExtension(extension);
        return packet;
    }

    // 上传完毕 发送组装 并发送消息
    private void dispatchToChat(Message message, String chatId) {
        // The stanza id equals the stored message id, so failures below can be marked on the
        // stored row.
        String messageId = message.getStanzaId();
        try {
            // Rechecked here because time may have passed since enqueue while uploads ran.
            if (NetworkUtil.isNetworkAvailable(context)
                    && AccountManager.getInstance().isOnline()) {
                Object chat = null;
                // groupchat packets go through the MultiUserChat for chatId, and all others
                // through the one-to-one Chat.
                if (message.getType() == Message.Type.groupchat) {
                    chat = ChatManager.getInstance().getMultiUserChat(chatId);
                } else {
                    chat = ChatManager.getInstance().getChat(chatId);
                }

                if (chat != null) {
                    if (chat instanceof Chat) {
                        ((Chat) chat).sendMessage(message);
                    } else if (chat instanceof MultiUserChat) {
                        ((MultiUserChat) chat).sendMessage(message);
                    }
                    // A successful send sets the account state to 0. markSent is not called here;
                    // the sent status waits for onMessageSent.
                    AccountManager.getInstance().setState(0);
                } else {
                    // No chat object for chatId fails the message with code 1.
                    markSendFailed(chatId, messageId, "1", "chat is null");
                }
            } else {
                markSendFailed(chatId, messageId, "1", "network is unavaiable");
            }
        } catch (SmackException.NotConnectedException e) {
            // A lost connection sets state 1 and only logs, so the message stays draft until the
            // send timeout marks it failed.
            AccountManager.getInstance().setState(1);
            Log.error(LogTag.TAG, e.getMessage(), e);
        } catch (InterruptedException e) {
            Log.error(LogTag.TAG, e.getMessage(), e);
        }

    }

    /**
     * Marks the id as sent in SendQueue first, then in the stored copy and the UI. Ids the store
     * does not hold are only updated in SendQueue.
     */
    public void markSent(String chatId, String messageId) {
        try {
            // 已发送不进入待发送队列
            SendQueue.getInstance().updateStatus(messageId, MessageStatus.STATUS_SENT);
            ChatMessage message = MessageStore.getInstance().getMessage(chatId, messageId);
            if (message != null) {
                message.status = MessageStatus.STATUS_SENT;
                MessageStore.getInstance().updateSentStatus(chatId, messageId);
                ChatUiNotifier.notifyChanged(message);
            }
        } catch (Exception e) {
            Log.error(LogTag.TAG, e.getMessage(), e);
        }
    }

    /**
     * Only a draft becomes error, so a message already marked keeps its status, but the failure
     * notice is still raised for any stored message whose status is set. A P2P message still in
     * pendingMessages also triggers a reconnect, so callers must call this before removing the id.
     */
    void markSendFailed(String chatId, String messageId, String errorCode, String errorMessage) {
        ChatMessage message = MessageStore.getInstance().getMessage(chatId, messageId);
        if (message != null && message.status != null) {
            if (message.status == MessageStatus.STATUS_DRAFT) {
                message.status = MessageStatus.STATUS_ERROR;
                MessageStore.getInstance().markFailed(chatId, messageId);
                final ChatMessage pendingMessage = pendingMessages.get(messageId);
                if (pendingMessage != null && ChatType.P2P == pendingMessage.chatType) {
                    AccountManager.getInstance().setState(1);
                    AccountManager.getInstance().reconnect();
                }

            }
            ChatUiNotifier.notifyFailed(message, errorCode, errorMessage);
        }
    }

    /**
     * Handles the server's echo of a sent packet, with from used as the chat id. A message already
     * ARRIVED or READED is never moved back to SENT, so a receipt that lands before the echo is
     * not undone.
     */
    public void onMessageSent(String from, Message packet) {
        try {
            SendQueue.getInstance()
                    .updateStatus(packet.getStanzaId(), MessageStatus.STATUS_SENT);
            ChatMessage item = MessageStore.getInstance().getMessage(from, packet.getStanzaId());
            long timestamp = MessageUtil.getTimestamp(packet);
            if (item != null) {
                if (item.status.ordinal() == MessageStatus.STATUS_ARRIVED.ordinal()
                        || item.status.ordinal() == MessageStatus.STATUS_READED.ordinal()) {

                } else {
                    item.status = MessageStatus.STATUS_SENT;

                }
                // When getTimestamp returns 0, the local send time is kept; otherwise the server
                // time replaces it in memory and in the store.
                if (timestamp != 0) {
                    item.time = timestamp;
                    MessageStore.getInstance()
                            .updateTime(from, packet.getStanzaId(), item.time);
                }
                if (item.status.ordinal() == MessageStatus.STATUS_ARRIVED.ordinal()
                        || item.status.ordinal() == MessageStatus.STATUS_READED.ordinal()) {

                } else {
                    MessageStore.getInstance().updateSentStatus(from, packet.getStanzaId());

                }

                ChatUiNotifier.notifyChanged(item);
            }

        } catch (Exception e) {
            Log.error(LogTag.TAG, e.getMessage(), e);
        }

    }

    // 发送反馈消息
    public void sendFeedback(String chatId, String messageId, boolean isGroup) {
        // from is user@chatDomain, plus /resource when a resource is set. The stanza id is the id
        // of the message being acknowledged, and the domain follows isGroup.
        try {
            Message packet = new Message();
            packet.setFrom((AccountManager.getInstance().getUsername() + "@"
                    + ServerConfig.chatDomain + (TextUtils.isEmpty(AccountManager.getInstance()
                    .getResource()) ? "" : "/" + AccountManager.getInstance().getResource())));
            packet.setTo(chatId + "@" + (isGroup ? ServerConfig.groupDomain : ServerConfig.chatDomain));
            packet.setBody("m1_feedback_msg@@@sitech-oncon@@@v1.0|||subtype=1");
            packet.setStanzaId(messageId);
            if (isGroup) {
                packet.setType(Message.Type.groupchat);
            } else {
                packet.setType(Message.Type.chat);
            }
            AccountManager.getInstance().sendPacket(packet);
        } catch (Exception e) {
            Log.error(LogTag.TAG, e.getMessage(), e);
        }
    }

    public void sendReceipt(Message packet) {
        // Replies to the packet's sender with the same stanza id and type. The resource is cut
        // off, so a sender of user@host/phone gives a recipient of user@host.
        try {
            Message message = new Message();
            String from = (AccountManager.getInstance().getUsername() + "@"
                    + ServerConfig.chatDomain + (TextUtils.isEmpty(AccountManager.getInstance()
                    .getResource()) ? "" : "/" + AccountManager.getInstance().getResource()));
            message.setFrom(from);
            String _to = packet.getFrom().toString();
            _to = _to.indexOf("/") >= 0 ? _to.substring(0, _to.indexOf("/")) : _to;
            message.setTo(_to);
            message.setBody("m1_feedback_msg@@@ralreno-oncon@@@v1.0");
            message.setStanzaId(packet.getStanzaId());
            message.setType(packet.getType());
            AccountManager.getInstance().sendPacket(message);
        } catch (Exception e) {
            Log.error(LogTag.TAG, e.getMessage(), e);
        }
    }

    // 发送在线状态
    public void sendPresence(Presence.Mode mode) {
        // Always an available presence; only the mode varies.
        Presence presence = new Presence(Presence.Type.available);
        presence.setMode(mode);
        AccountManager.getInstance().sendPacket(presence);
    }

    // 消息撤销请求发送
    public void sendRepeal(String chatId, String msgId, boolean isGroup) {
        // The repeal request gets its own id, distinct from msgId, and is stored in repealMessages
        // under that id so onRepealReceipt can match the server's reply.
        String messageId = UUID.randomUUID().toString();
        try {
            ChatMessage message = new ChatMessage();
            message.messageId = messageId;
            message.kind = MessageKind.TYPE_REPEAL;
            // chattype is 2 for a group and 1 otherwise, and msgid names the message to withdraw.
            message.content = new StringBuffer("m1_extend_msg@@@sitech-oncon@@@v1.0|||type=")
                    .append("42").append("|||from=")
                    .append(AccountManager.getInstance().getUsername()).append("|||to=")
                    .append(chatId).append("|||chattype=").append((isGroup ? 2 : 1))
                    .append("|||msgid=").append(msgId).toString();
            message.chatId = chatId;
            Message packet = new Message();
            packet.setFrom((AccountManager.getInstance().getUsername() + "@"
                    + ServerConfig.chatDomain + (TextUtils.isEmpty(AccountManager.getInstance()
                    .getResource()) ? "" : "/" + AccountManager.getInstance().getResource())));
            packet.setTo(chatId + "@" + (isGroup ? ServerConfig.groupDomain : ServerConfig.chatDomain));
            packet.setBody(message.content);
            packet.setStanzaId(messageId);
            if (isGroup) {
                packet.setType(Message.Type.groupchat);
            } else {
                packet.setType(Message.Type.chat);
            }
            // Recorded before the packet is sent, so a fast reply still finds the entry.
            repealMessages.put(messageId, message);
            AccountManager.getInstance().sendPacket(packet);
        } catch (Exception e) {
            Log.error(LogTag.TAG, e.getMessage(), e);
        }

    }

    // 消息撤销回执
    public void onRepealReceipt(String chatId, Message packet) {
        try {
            // Only replies to repeals sent from this client are matched. The target msgid is read
            // back from the stored request content and located together with the reply's
            // timestamp.
            ChatMessage chatMessage = repealMessages.get(packet.getStanzaId());
            if (chatMessage != null) {
                HashMap<String, String> extras = MessageUtil.parseExtras(chatMessage.content);
                String msgid = "";
                if (extras.containsKey("msgid")) {
                    msgid = extras.get("msgid");
                }
                long timestamp = MessageUtil.getTimestamp(packet);
                ChatMessage cm = MessageStore.getInstance().findMessage(chatId, msgid, timestamp);
                if (cm != null) {
                    // The target is marked withdrawn by changing its kind, then saved and redrawn.
                    cm.kind = MessageKind.TYPE_REPEAL;
                    MessageStore.getInstance().update(chatId, cm);
                    ChatUiNotifier.notifyChanged(cm);
                }
            }
        } catch (Exception e) {
            Log.error(LogTag.TAG, e.getMessage(), e);
        }

    }

    // 送达回执已读回执
    public void onReceiptMessage(String chatId, Message packet) {
        try {

            String msgid = "";
            // The receipt body names the original message through its msgid field.
            HashMap<String, String> extras = MessageUtil.parseExtras(packet.getBody());
            if (extras.containsKey("msgid")) {
                msgid = extras.get("msgid");
            }

            long timestamp = MessageUtil.getTimestamp(packet);
            ChatMessage item = MessageStore.getInstance().findMessage(chatId, msgid, timestamp);
            // The UI is told and a receipt is sent back only when the original message is found in
            // the store.
            if (item != null) {
                ChatUiNotifier.notifyReceipt(chatId, item);
                sendReceipt(packet);
            }
        } catch (Exception e) {
            Log.error(LogTag.TAG, e.getMessage(), e);
        }
    }

    // 该条消息是否存在
    public ChatMessage loadMessage(String chatId, ChatMessage msg) {
        try {
            String msgid = "";
            // Looks up the message named by the msgid field in msg.content, using msg.time as the
            // timestamp; any exception is logged and gives null.
            HashMap<String, String> extras = MessageUtil.parseExtras(msg.content);
            if (extras.containsKey("msgid")) {
                msgid = extras.get("msgid");
            }
            return MessageStore.getInstance().findMessage(chatId, msgid, msg.time);
        } catch (Exception e) {
            Log.logException(e);
            return null;
        }
    }

}
