/*
 * Turns each raw packet in a batch into a chat message, stores it in the shared app context and
 * then notifies the chat UI under the peer's or group's key. Packets are handled one by one, in
 * list order, on whatever thread calls run or dispatch.
 */
package unnamed;

import com.ralreno.oncon.app.im.data.ChatSession;

import java.util.List;

public class MessageDispatchTask implements Runnable {

    List<MessagePacket> packets;

    public MessageDispatchTask(List<MessagePacket> packets) {
        this.packets = packets;
    }

    public void dispatch() {
        // A null list does nothing; an empty list runs the loop zero times.
        if (null != packets) {
            for (MessagePacket packet : packets) {
                ChatMessage msg = MessageParser.parse(packet);
                // Packets the parser returns null for are skipped without any notice.
                if (msg != null) {
                    // Compares ordinals rather than enum constants, so this is true only when the
                    // message's chat type sits at the same position as GROUP.
                    boolean isGroup = (msg.chatType.ordinal() == ChatSession.ChatType.GROUP.ordinal());
                    // The message is stored before the UI is notified, so a listener that reads
                    // the context on notify already finds it there.
                    AppContextHolder.getInstance().addMessage(msg, msg.chatType, isGroup);
                    // The notify key is the group's address for group chats, the recipient for
                    // sent messages and the sender for received ones; any other direction leaves
                    // it as the empty string.
                    String mobileOrStructCode = "";
                    if (isGroup) {
                        mobileOrStructCode = msg.to;
                    } else if (msg.direction == ChatMessage.MessageDirection.SEND_MESSAGE) {
                        mobileOrStructCode = msg.to;
                    } else if (msg.direction == ChatMessage.MessageDirection.RECEIVE_MESSAGE) {
                        mobileOrStructCode = msg.from;
                    }
                    ChatUiNotifier.notifyMessage(mobileOrStructCode, msg);
                }
            }
        }
    }

    @Override
    public void run() {
        dispatch();
    }
}
