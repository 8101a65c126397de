/*
 * Parses a received stanza into a ChatMessage through a fixed series of filters, each ending in
 * null: no body, invitation, own room echo, receipts and read reports, then live-room events. Only
 * what is left becomes a received message, whose kind and attachments come from
 * MessageUtil.attachBody.
 */
package unnamed;

import com.ralreno.oncon.app.im.data.ChatSession.ChatType;

import java.util.HashMap;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.packet.MUCUser;

import unnamed.ChatMessage.MessageDirection;
import unnamed.ChatMessage.MessageKind;

/**
 * Turns an incoming stanza into a ChatMessage. Receipts (feedback bodies) are handled here and give
 * null, as do stanzas without a body, room invitations and a room's echo of this user's own messages.
 */
public class MessageParser {

    public static ChatMessage parse(MessagePacket p) {
        Message packet = p.packet;
        String body = packet.getBody();
        if (body == null) {
            return null;
        }
        MUCUser muc = MUCUser.from(packet);
        if (muc != null && muc.getInvite() != null) {
            // a room invitation: the connection's invitation listener joins the room, no chat message
            return null;
        }
        boolean group = packet.getType() == Message.Type.groupchat;
        // A room sends this user's own messages back under their nickname; these are dropped so
        // they are not taken as received messages.
        if (group && p.nick.equals(AccountManager.getInstance().getUsername())) {
            return null;
        }
        if (body.startsWith("m1_feedback_msg")) {
            // A feedback body with a msgid field is a delivery receipt and is passed to
            // MessageSender. Without one, only bodies holding "subtype=1" are acted on, and all
            // others are dropped.
            if (MessageUtil.parseExtras(body).containsKey("msgid")) {
                MessageSender.getInstance().onReceiptMessage(p.from, packet);
            } else if (body.contains("subtype=1")) {
                // a read report for the message with the stanza's id
                ChatMessage read = MessageStore.getInstance().getMessage(p.from, packet.getStanzaId());
                if (read != null) {
                    read.readStatus = ChatMessage.ReadStatus.READ;
                    MessageStore.getInstance().update(p.from, read);
                    ChatUiNotifier.notifyReceipt(p.from, read);
                }
            }
            return null;
        }
        HashMap<String, String> fields = MessageUtil.parseExtras(body);
        // Types "59" and "60" are consumed here even when LiveManager has no instance.
        if ("59".equals(fields.get("type")) || "60".equals(fields.get("type"))) {
            // a live room's event: it goes to the live rooms, not into the chat
            LiveManager lives = LiveManager.getInstance();
            if (lives != null) {
                lives.handleLiveEvent(fields);
            }
            return null;
        }
        ChatMessage msg = new ChatMessage();
        msg.messageId = packet.getStanzaId();
        // a room's message: from the member, to the room (the conversation)
        msg.from = group ? p.nick : p.from;
        msg.to = group ? p.from : p.to;
        msg.sender = msg.from;
        // chatId is the sender's id for a one-to-one chat and the room's id for a group message.
        msg.chatId = p.from;
        msg.chatType = group ? ChatType.GROUP : ChatType.P2P;
        msg.direction = MessageDirection.RECEIVE_MESSAGE;
        long stamp = MessageUtil.getTimestamp(packet);
        // Without a delay stamp, getTimestamp gives 0 and the local receive time is used.
        msg.time = stamp != 0 ? stamp : System.currentTimeMillis();
        MessageUtil.attachBody(msg, body);
        if (msg.kind == MessageKind.TYPE_APP_NOTI) {
            // an app centre notice (hidden in the chat): the app's badge rises
            new AppController(AppContextHolder.getInstance().getContext()).updateAppInfo(fields.get("app_id"), fields.get("upd_time"));
        }
        if (msg.kind == MessageKind.TYPE_REPEAL) {
            // a recall: the message it names takes its place
            HashMap<String, String> extras = MessageUtil.parseExtras(body);
            // The recall takes the recalled message's msgid as its own id; a body without msgid
            // leaves the id null.
            msg.messageId = extras.get("msgid");
        }
        return msg;
    }
}
