/*
 * Each instance stands for one chat: bind sets its id and type, and every send method forwards to
 * the single MessageSender with them, returning what it returns. The context is the application
 * context, so a sender holds no screen. BatchApi is separate: it posts a batch message through
 * BaseApi and reduces the reply to a number.
 */
package unnamed;

import android.content.Context;

import com.ralreno.oncon.app.im.data.ChatSession.ChatType;
import com.ralreno.oncon.application.MyApplication;

import unnamed.ChatMessage.MessageKind;

/**
 * What MessageSender builds on: the app context, the backend's batch send, and the forms a chat
 * screen calls on the sender of its chat (ImDbManager.getSenderFactory().getSender(chatId)), each
 * handed on to the shared sender with the chat's id and type.
 */
public class BaseSender {

    Context context = MyApplication.getInstance();
    final BatchApi batchApi = new BatchApi();

    String chatId;
    /**
     * P2P until bind says otherwise.
     */
    ChatType chatType = ChatType.P2P;

    /** Makes this the sender of one chat. */
    public void bind(String chatId, ChatType chatType) {
        this.chatId = chatId;
        this.chatType = chatType;
    }

    private static MessageSender shared() {
        return MessageSender.getInstance();
    }

    public ChatMessage sendText(String text) {
        // The group flag passed is true only for group chats; the last argument is always null
        // here.
        return shared().sendText(chatId, text, chatType, chatType == ChatType.GROUP, null);
    }

    public ChatMessage sendImage(String path, boolean original) {
        return shared().sendImage(chatId, path, original, chatType);
    }

    public ChatMessage sendVideo(String thumbPath, String videoPath) {
        return shared().sendVideo(chatId, thumbPath, videoPath, chatType);
    }

    public ChatMessage sendFile(String path) {
        return shared().sendFile(chatId, path, chatType);
    }

    public ChatMessage sendMusic(String songId, String songName, String singer, String songPath,
            String bigImgPath, String smallImgPath) {
        return shared().sendMusic(chatId, songId, songName, singer, songPath, bigImgPath, smallImgPath, chatType);
    }

    public ChatMessage sendLocation(String mapType, String lon, String lat, String title, String address,
            String imagePath) {
        return shared().sendLocationWithPath(chatId, mapType, lon, lat, title, address, imagePath, chatType);
    }

    /** Forwards a message's body as it is, to the chat with the id. */
    public ChatMessage forwardMessage(String content, String toChatId, MessageKind kind) {
        // Uses this sender's chat type with the other chat's id, so the target is taken to be of
        // the same type.
        return shared().sendWithContent(content, toChatId, chatType, kind);
    }

    public ChatMessage sendNews(String title, String brief, String imageUrl, String detailUrl,
            String pubAccount, String author) {
        return shared().sendImageText(chatId, title, brief, imageUrl, detailUrl, pubAccount, author, chatType);
    }

    public ChatMessage sendArticle(ChatMessage.ShareTarget target, String title, String brief, String link,
            String imageUrl, String imageWidth, String imageHeight, String source) {
        // Always sends an article-type link.
        return shared().sendLink(chatId, ChatMessage.LinkType.ARTICLE, title, brief, link, imageUrl,
                imageWidth, imageHeight, source, chatType);
    }

    /** A public account's card. */
    public ChatMessage sendCard(String accountId, String accountName) {
        return shared().sendPubAccountCard(chatId, accountId, accountName, chatType);
    }

    public ChatMessage sendSpeakImage(String imagePath, String audioPath) {
        return shared().sendTalkPic(chatId, imagePath, audioPath, chatType);
    }

    public ChatMessage sendSnapImage(String imagePath, int seconds) {
        return shared().sendSnapPic(chatId, imagePath, seconds, chatType);
    }

    /** The backend's send to several users at once. */
    static class BatchApi {

        /** 0 when every receiver got it, else the backend's status. */
        int sendBatch(String id, String from, String to, String content) {
            // A new BaseApi on the application context per call, so no screen is needed.
            ApiResponse resp = new BaseApi(MyApplication.getInstance()).send("message_batch", "msgid", id,
                    "from", from, "to", to, "content", content);
            try {
                // Example: status "0" gives 0; a network failure's "-1" gives -1; an empty or
                // non-numeric status also gives -1.
                return Integer.parseInt(resp.getStatus());
            } catch (NumberFormatException e) {
                return -1;
            }
        }
    }
}
