/*
 * Static, mutable connection settings; 5222 is the usual XMPP client port, and readers see
 * whatever was last assigned.
 */
package unnamed;

/**
 * The chat server (XMPP): its address, the users' domain and the group rooms' domain.
 */
public class ServerConfig {

    public static String host = "127.0.0.1";
    public static int port = 5222;
    public static String chatDomain = "localhost";
    public static String groupDomain = "conference.localhost";
}
