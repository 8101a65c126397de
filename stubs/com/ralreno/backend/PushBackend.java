package com.ralreno.backend;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the backend stand-in: the push tokens the phone makers' push services gave the app,
 * kept per account and vendor with the app id they were given for. Only a logged-in session may
 * upload.
 */
public class PushBackend {

    /** A token and the vendor app id it belongs to. */
    public static class Token {
        public final String appId, token;

        Token(String appId, String token) {
            this.appId = appId;
            this.token = token;
        }
    }

    private final Map<String, Token> tokens = new ConcurrentHashMap<>();

    PushBackend(BackendServer server) {
        server.register("push_token_upload", r -> {
            AccountsBackend.Account a = server.accounts.getAccount(r.optString("account"));
            if (a == null || a.sessionToken.isEmpty() || !a.sessionToken.equals(r.optString("authToken"))) {
                return BackendServer.sessionInvalid();
            }
            if (r.optString("appId").isEmpty() || r.optString("token").isEmpty()) {
                return BackendServer.fail("no token");
            }
            tokens.put(a.username + "/" + r.optString("vendor"), new Token(r.optString("appId"), r.optString("token")));
            return BackendServer.ok();
        });
    }

    /** The token an account's app uploaded for a vendor ("huawei", "oppo", "vivo", "xiaomi"), or null. */
    public Token token(String account, String vendor) {
        return tokens.get(account + "/" + vendor);
    }
}
