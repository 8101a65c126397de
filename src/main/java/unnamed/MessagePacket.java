/*
 * Wraps a received stanza and extracts plain ids from its JIDs once, at construction.
 */
package unnamed;

import org.jivesoftware.smack.packet.Message;
import org.jxmpp.jid.Jid;

/**
 * An incoming message stanza with the ids of its sender and receiver (a group's id for a room).
 */
public class MessagePacket {

    public final Message packet;
    public final String from;
    public final String to;
    /** The member who wrote a group message (the room nickname). */
    public final String nick;

    public MessagePacket(Message packet) {
        this.packet = packet;
        // Takes the local part, the text before '@'; a missing JID or local part gives "" rather
        // than null.
        from = local(packet.getFrom());
        to = local(packet.getTo());
        // For a room message, the sender JID's resource after '/' is the member's nickname; it is
        // "" when absent.
        nick = packet.getFrom() == null || packet.getFrom().getResourceOrNull() == null ? ""
                : packet.getFrom().getResourceOrNull().toString();
    }

    private static String local(Jid jid) {
        return jid == null || jid.getLocalpartOrNull() == null ? "" : jid.getLocalpartOrNull().toString();
    }
}
