package unnamed;

import com.ralreno.oncon.app.im.data.ChatSession;

import java.util.List;

public class MessageDispatchTask implements Runnable {

    List<MessagePacket> tasks;

    public MessageDispatchTask(List<MessagePacket> tasks) {
        this.tasks = tasks;
    }

    /**
     * A null list does nothing. Packets the parser returns null for are skipped.
     */
    public void dispatch() {
        if (null != tasks) {
            for (MessagePacket task : tasks) {
                ChatMessage msg = MessageParser.parse(task);
                if (msg != null) {
                    boolean isGroup = (msg.chatType.ordinal() == ChatSession.ChatType.GROUP.ordinal());
                    AppContextHolder.getInstance().addMessage(msg, msg.chatType, isGroup);
                    // Conversation key: the target for group and sent messages, the sender for
                    // received ones. Any other direction notifies with an empty string.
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
