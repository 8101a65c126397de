/*
 * Runs the one chat connection for the logged-in account. login, reconnect and logout only queue
 * work on a single worker thread, so a connect and a disconnect never overlap. Incoming messages
 * go to a second single thread, which handles them in arrival order away from the connection's own
 * thread. The state field is 0 or 1. The connection listener sets it to 0 after authentication,
 * and sets it to 1 on an error close, a failed login or a failed send. Acknowledgements from
 * stream management tell MessageSender which sent or recalled messages reached the server.
 */
package unnamed;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.app.im.data.ImDataManager;

import java.net.InetAddress;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.AbstractConnectionListener;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

/**
 * The logged-in user's connection to the chat server: logs in with the IM name and password of the
 * login result, keeps the online state, reconnects, and hands each incoming message to
 * MessageDispatchTask. The server's acknowledgement of a sent message marks it sent.
 */
public class AccountManager {

    private static final AccountManager instance = new AccountManager();

    /**
     * The single thread runs connect and the logout step in the order they were queued.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * A separate single thread, so that slow message handling does not hold up the connection's
     * listener thread.
     */
    private final ExecutorService dispatcher = Executors.newSingleThreadExecutor();
    /**
     * Volatile because the worker thread writes it while other threads read it. Readers copy it to
     * a local variable first, so a logout that sets it to null cannot change it between the check
     * and the use.
     */
    private volatile XMPPTCPConnection connection;
    /**
     * Starts at 1, because nothing is connected until the first authentication.
     */
    private volatile int state = 1;

    public static AccountManager getInstance() {
        return instance;
    }

    /** The IM name messages are sent under. */
    public String getUsername() {
        return AccountSession.getInstance().getImUsername();
    }

    /** The logged-in account; empty when none. */
    public String getAccount() {
        return AccountSession.getInstance().getUsername();
    }

    /**
     * Returns "" when there is no connection or it has no user yet. Otherwise it returns the
     * resource part of the bound address, which connect asks to be "android".
     */
    public String getResource() {
        XMPPTCPConnection c = connection;
        return c == null || c.getUser() == null ? "" : c.getUser().getResourcepart().toString();
    }

    public boolean isOnline() {
        XMPPTCPConnection c = connection;
        return c != null && c.isAuthenticated();
    }

    /** 0: the connection works; 1: it was lost. */
    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    /** Connects as the logged-in user, in the background; a connection of another user is closed. */
    public void login() {
        worker.execute(this::connect);
    }

    public void reconnect() {
        login();
    }

    /**
     * Only queues a connect; the connection is not yet online when this returns.
     */
    public void checkConnection() {
        if (!isOnline()) {
            reconnect();
        }
    }

    public void logout() {
        // Runs on the worker, so it waits for any connect that was queued before it.
        worker.execute(() -> {
            if (connection != null) {
                connection.disconnect();
                connection = null;
            }
            state = 1;
        });
    }

    /**
     * Does nothing when the current connection is already authenticated under the same IM name.
     * Otherwise it closes any old connection and builds a new one from ServerConfig and the
     * session's IM credentials.
     */
    private void connect() {
        String user = getUsername();
        XMPPTCPConnection c = connection;
        if (c != null && c.isAuthenticated() && c.getUser().getLocalpart().toString().equals(user)) {
            return;
        }
        if (c != null) {
            c.disconnect();
        }
        try {
            c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                    .setXmppDomain(ServerConfig.chatDomain)
                    .setHostAddress(InetAddress.getByName(ServerConfig.host))
                    .setPort(ServerConfig.port)
                    .setUsernameAndPassword(user, AccountSession.getInstance().getImPassword())
                    .setResource("android")
                    .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                    .build());
            // Stream management is what makes the server acknowledge stanzas, and onAcknowledged
            // depends on those acknowledgements.
            c.setUseStreamManagement(true);
            // Each message is wrapped in a one-item list for MessageDispatchTask and queued on the
            // dispatcher thread.
            c.addAsyncStanzaListener(packet -> dispatcher.execute(new MessageDispatchTask(
                    Collections.singletonList(new MessagePacket((Message) packet)))), StanzaTypeFilter.MESSAGE);
            c.addStanzaAcknowledgedListener(this::onAcknowledged);
            c.addConnectionListener(new AbstractConnectionListener() {
                @Override
                public void authenticated(XMPPConnection connection, boolean resumed) {
                    state = 0;
                }

                @Override
                public void connectionClosedOnError(Exception e) {
                    state = 1;
                }
            });
            // Invited into a group's room: join it, and know the group.
            MultiUserChatManager.getInstanceFor(c).addInvitationListener((conn, room, inviter, reason, password, message,
                                                                          invitation) -> {
                GroupManager.getInstance().joinRoom(room);
                ImDataManager.getInstance().reloadGroups();
            });
            // Assigned before logging in, so that getConnection and sendPacket see the new
            // connection. If login throws, the field keeps this unauthenticated connection,
            // isOnline stays false, and checkConnection will try again.
            connection = c;
            c.connect().login();
            // Automatic reconnection is turned on only after the first login succeeds.
            ReconnectionManager.getInstanceFor(c).enableAutomaticReconnection();
            GroupManager.getInstance().joinRooms();
        } catch (Exception e) {
            state = 1;
            Log.error(LogTag.TAG, "chat login failed: " + e, e);
        }
    }

    /** The server has a message this client sent. A feedback packet carries the id of the message it reports on. */
    private void onAcknowledged(Stanza stanza) {
        // Stanzas that are not messages, that have no recipient, or whose body starts with the
        // feedback prefix are not reported to MessageSender. String.valueOf turns a null body into
        // "null", so a message without a body is not skipped by the prefix test.
        if (!(stanza instanceof Message) || stanza.getTo() == null
                || String.valueOf(((Message) stanza).getBody()).startsWith("m1_feedback_msg")) {
            return;
        }
        // The chat id is the local part of the recipient address, or "" when the address has none.
        String chatId = stanza.getTo().getLocalpartOrNull() == null ? "" : stanza.getTo().getLocalpartOrNull().toString();
        MessageSender sender = MessageSender.getInstance();
        // A stanza whose id is among MessageSender's recall requests is reported as a recall
        // receipt; any other is reported as a sent message.
        if (sender.repealMessages.containsKey(stanza.getStanzaId())) {
            sender.onRepealReceipt(chatId, (Message) stanza);
        } else {
            sender.onMessageSent(chatId, (Message) stanza);
        }
    }

    public void sendPacket(Stanza packet) {
        try {
            // Before any login the connection is null. The resulting exception is caught like any
            // send failure, which marks the state as lost.
            connection.sendStanza(packet);
        } catch (Exception e) {
            state = 1;
            Log.error(LogTag.TAG, e.getMessage(), e);
        }
    }

    public XMPPTCPConnection getConnection() {
        return connection;
    }
}
