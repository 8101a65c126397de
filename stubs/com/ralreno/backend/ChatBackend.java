package com.ralreno.backend;

import android.util.Base64;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.json.JSONObject;
import org.jxmpp.jid.parts.Localpart;

import unnamed.ServerConfig;

/**
 * The backend's chat part: the file action chat attachments are uploaded to, the send to several
 * users at once, the public accounts and who follows them, and each user's account on the chat
 * server (Prosody), created by in-band registration when the user is registered here.
 */
public class ChatBackend {

    private final BackendServer server;
    private final HashMap<String, String> publicAccounts = new HashMap<>();
    private final HashMap<String, HashSet<String>> followers = new HashMap<>();
    /** The batch sends received: msgid, from, to, content. */
    public final List<JSONObject> batches = new ArrayList<>();

    ChatBackend(BackendServer server) {
        this.server = server;
        server.register("file_upload", r -> {
            byte[] data = Base64.decode(r.optString("data"), Base64.NO_WRAP);
            return BackendServer.ok().put("url", server.putFile(UUID.randomUUID() + "_" + r.optString("name"), data));
        });
        server.register("message_batch", r -> {
            for (String to : r.optString("to").split(",")) {
                if (server.accounts.getAccount(to) == null) {
                    return BackendServer.fail("unknown receiver " + to);
                }
            }
            batches.add(r);
            return BackendServer.ok();
        });
        server.register("publicaccount_info", r -> {
            String name = publicAccounts.get(r.optString("id"));
            return name == null ? BackendServer.fail("no such account") : BackendServer.ok().put("name", name)
                    .put("is_attend", followers.get(r.optString("id")).contains(r.optString("account")) ? "1" : "0");
        });
        server.register("publicaccount_attend", r -> {
            HashSet<String> f = followers.get(r.optString("id"));
            if (f == null) {
                return BackendServer.fail("no such account");
            }
            if ("1".equals(r.optString("state"))) {
                f.add(r.optString("account"));
            } else {
                f.remove(r.optString("account"));
            }
            return BackendServer.ok();
        });
    }

    public synchronized void addPublicAccount(String id, String name) {
        publicAccounts.put(id, name);
        followers.put(id, new HashSet<String>());
    }

    public synchronized boolean follows(String account, String id) {
        return followers.get(id).contains(account);
    }

    /** Creates the user's chat server account; one that exists keeps its password (the same one). */
    void registerImAccount(String username, String password) {
        XMPPTCPConnection c = null;
        try {
            c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                    .setXmppDomain(ServerConfig.chatDomain)
                    .setHost(ServerConfig.host)
                    .setPort(ServerConfig.port)
                    .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                    .build());
            c.connect();
            AccountManager manager = AccountManager.getInstance(c);
            manager.sensitiveOperationOverInsecureConnection(true);
            manager.createAccount(Localpart.from(username), password);
        } catch (XMPPException.XMPPErrorException e) {
            // conflict: registered before
        } catch (Exception e) {
            android.util.Log.w("ChatBackend", "chat server account not created for " + username + ": " + e);
        } finally {
            if (c != null) {
                c.disconnect();
            }
        }
    }
}
