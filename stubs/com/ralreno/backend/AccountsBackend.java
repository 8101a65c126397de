package com.ralreno.backend;

import com.ralreno.core.util.AppConfig;
import com.ralreno.core.util.CipherUtil;
import com.ralreno.core.util.CodecUtil;
import com.ralreno.core.util.CryptoUtil;
import com.ralreno.core.util.DesUtil;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the backend stand-in: the accounts (login, registration by SMS code, passwords, tags,
 * head pictures), the verify codes it sends, one-key login by SMS, login pictures and the
 * enterprise contacts each account syncs. A login password may come encrypted with the app key.
 */
public class AccountsBackend {

    /** An account the backend knows. */
    public static class Account {
        public String username;
        public String mobile;
        public String workNo;
        public String password;
        public String nickname = "";
        public String labels = "";
        public final String uuid = UUID.randomUUID().toString();
        /** The chat server password, the same for the name each time (the chat server keeps its accounts). */
        public String imPassword;
        public String sessionToken = "";
        public String headUrl;
        public String headTimestamp = "";
        /** The second-factor checks asked for after a login ("1": SMS code). */
        public List<String> checkTypes = new ArrayList<>();
        /** The key the mobiles in all of the account's enterprise contact files are encrypted with. */
        public final String contactKey = UUID.randomUUID().toString().substring(0, 8);
    }

    /** The status a wrong account or password is answered with. */
    public static final String WRONG_PASSWORD = "1";
    /** The number the device sends its one-key login SMS to. */
    public static final String SP_NUMBER = "10690000";

    private final BackendServer server;
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> verifyCodes = new HashMap<>();
    private final Map<String, String> tickets = new HashMap<>();
    private final Random random = new Random();
    private boolean oneKeyPending;
    private String oneKeyMobile;
    private final List<JSONObject> loadingBackgrounds = new ArrayList<>();
    private final Map<String, List<JSONObject>> enterpriseContacts = new HashMap<>();
    private final Map<String, Integer> contactVersions = new HashMap<>();

    AccountsBackend(BackendServer server) {
        this.server = server;
        server.register("login", this::login);
        server.register("verifycode_send", r -> {
            String code = String.format("%06d", random.nextInt(1000000));
            verifyCodes.put(mobileOf(r.optString("mobile")), code);
            return BackendServer.ok();
        });
        server.register("verifycode_check", r -> {
            String mobile = mobileOf(r.optString("mobile"));
            if (!codeMatches(mobile, r.optString("code"))) {
                return BackendServer.fail("wrong verify code");
            }
            String ticket = UUID.randomUUID().toString();
            tickets.put(ticket, mobile);
            return BackendServer.ok().put("result", ticket).put("extraResult", find(mobile) == null ? "0" : "1");
        });
        server.register("account_mode", r -> BackendServer.ok().put("result", find(mobileOf(r.optString("mobile"))) == null ? "0" : "1"));
        server.register("login_verifycode", r -> {
            String mobile = mobileOf(r.optString("mobile"));
            Account a = find(mobile);
            if (a == null || !codeMatches(mobile, r.optString("code"))) {
                return BackendServer.fail("wrong verify code");
            }
            verifyCodes.remove(mobile);
            return session(a).put("loginPwd2", DesUtil.encrypt(a.password, AppConfig.CIPHER_KEY));
        });
        server.register("register_verifycode", r -> {
            String mobile = mobileOf(r.optString("mobile"));
            if (!codeMatches(mobile, r.optString("code"))) {
                return BackendServer.fail("wrong verify code");
            }
            Account a = find(mobile);
            if (a == null) {
                a = addAccount(mobile, mobile, UUID.randomUUID().toString().substring(0, 8));
                a.nickname = r.optString("nickname");
            }
            if (!r.optString("password").isEmpty()) {
                a.password = r.optString("password");
            }
            return BackendServer.ok().put("password", a.password);
        });
        server.register("register", r -> {
            if (accounts.containsKey(r.optString("username"))) {
                return BackendServer.fail("the account exists");
            }
            addAccount(r.optString("username"), "", r.optString("password"));
            return BackendServer.ok();
        });
        server.register("password_change", r -> {
            Account a = authorized(r);
            if (a == null) {
                return BackendServer.sessionInvalid();
            }
            if (!a.password.equals(r.optString("oldpwd"))) {
                return BackendServer.fail("wrong password");
            }
            a.password = r.optString("newpwd");
            return BackendServer.ok();
        });
        server.register("unregister", r -> {
            String mobile = mobileOf(r.optString("mobile"));
            Account a = find(mobile);
            if (a == null || !(a.password.equals(r.optString("password")) || codeMatches(mobile, r.optString("password")))) {
                return BackendServer.fail("wrong password");
            }
            accounts.remove(a.username);
            return BackendServer.ok();
        });
        server.register("labels_update", r -> {
            Account a = authorized(r);
            if (a == null) {
                return BackendServer.sessionInvalid();
            }
            a.labels = r.optString("labels");
            return BackendServer.ok();
        });
        server.register("head_upload", r -> {
            Account a = accounts.get(r.optString("username"));
            if (a == null || r.optString("content").isEmpty()) {
                return BackendServer.fail("no picture");
            }
            a.headTimestamp = String.valueOf(System.currentTimeMillis());
            byte[] picture = android.util.Base64.decode(r.optString("content"), android.util.Base64.DEFAULT);
            a.headUrl = server.putFile("head-" + a.username + "-" + a.headTimestamp + ".png", picture);
            // the current head is also served at the avatar address, by the account's mobile
            server.putFile("avatar_" + a.mobile, picture);
            return BackendServer.ok();
        });
        server.register("head_pictures", r -> {
            Account a = authorized(r);
            if (a == null) {
                return BackendServer.sessionInvalid();
            }
            if (a.headUrl == null) {
                return BackendServer.fail("no picture");
            }
            JSONArray list = new JSONArray().put(new JSONObject().put("sizetype", "1").put("photo_content", a.headUrl));
            return BackendServer.ok().put("imglist", list).put("timestamp", a.headTimestamp);
        });
        server.register("login_check_types", r -> {
            Account a = find(r.optString("account"));
            for (Account x : accounts.values()) {
                if (a == null && r.optString("account").equals(x.workNo)) {
                    a = x;
                }
            }
            JSONArray types = new JSONArray();
            for (String t : a == null || a.checkTypes.isEmpty() ? List.of("0") : a.checkTypes) {
                types.put(t);
            }
            return BackendServer.ok().put("types", types);
        });
        server.register("login_check_skip", r -> BackendServer.ok());
        server.register("onekey_register", r -> {
            oneKeyPending = true;
            oneKeyMobile = null;
            return BackendServer.ok().put("mobile", SP_NUMBER);
        });
        server.register("onekey_login_status", r -> {
            Account a = oneKeyMobile == null ? null : find(oneKeyMobile);
            if (a == null) {
                return BackendServer.fail("no SMS yet");
            }
            oneKeyPending = false;
            return BackendServer.ok().put("mobile", a.mobile).put("password", a.password);
        });
        server.register("third_account_bind", r -> {
            Account a = find(r.optString("username"));
            return a == null ? BackendServer.fail("no account") : BackendServer.ok().put("pwd", a.password);
        });
        server.register("qrcode_login_confirm", r -> authorized(r) == null ? BackendServer.sessionInvalid()
                : r.optString("qrcodeID").isEmpty() ? BackendServer.fail("no qrcode") : BackendServer.ok());
        server.register("loading_backgrounds", r -> BackendServer.ok().put("list", new JSONArray(loadingBackgrounds)));
        server.register("loading_background_url", r -> loadingBackgrounds.isEmpty() ? BackendServer.fail("none")
                : BackendServer.ok().put("url", loadingBackgrounds.get(0).getString("url")));
        server.register("registered_users", r -> {
            JSONArray mobiles = r.optJSONArray("mobiles");
            JSONArray users = new JSONArray();
            for (int i = 0; mobiles != null && i < mobiles.length(); i++) {
                if (find(mobiles.getString(i)) != null) {
                    users.put(mobiles.getString(i));
                }
            }
            return BackendServer.ok().put("userlist", users);
        });
        server.register("friends", r -> BackendServer.ok().put("list", new JSONArray(server.contacts.contacts(r).values())));
        server.register("contact_servers", r -> {
            JSONArray list = new JSONArray();
            for (Map.Entry<String, List<JSONObject>> e : enterpriseContacts.entrySet()) {
                for (JSONObject line : e.getValue()) {
                    if (r.optString("mobile").equals(line.optString("mobile"))) {
                        list.put(new JSONObject().put("contact_server", e.getKey()));
                        break;
                    }
                }
            }
            return BackendServer.ok().put("serverlist", list);
        });
        server.register("contact_update_check", this::contactUpdate);
    }

    // Calls of the tests and the start command, as the users and operators of the service.

    /** Registers an account. */
    public synchronized Account addAccount(String username, String mobile, String password) {
        Account a = new Account();
        a.username = username;
        a.mobile = mobile;
        a.password = password;
        a.imPassword = Integer.toHexString(("im:" + username).hashCode());
        accounts.put(username, a);
        server.chat.registerImAccount(username, a.imPassword);
        return a;
    }

    public synchronized Account getAccount(String username) {
        return accounts.get(username);
    }

    /** The code the backend last sent by SMS to the mobile, as the user's phone shows it. */
    public synchronized String lastVerifyCode(String mobile) {
        return verifyCodes.get(mobileOf(mobile));
    }

    /** An SMS reaching the one-key login number from the mobile. */
    public synchronized void receiveSms(String fromMobile, String to) {
        if (oneKeyPending && SP_NUMBER.equals(to)) {
            oneKeyMobile = fromMobile;
        }
    }

    /** Offers a login picture. */
    public synchronized void addLoadingBackground(String name, byte[] png, String jumpUrl) throws Exception {
        loadingBackgrounds.add(0, new JSONObject().put("url", server.putFile(name, png)).put("jumpUrl", jumpUrl).put("takeTime", "3"));
    }

    /** Adds a member to an enterprise's contacts; its contact server is the enterprise code. */
    public synchronized void addEnterpriseMember(String enterCode, String empid, String name, String mobile) throws Exception {
        List<JSONObject> lines = enterpriseContacts.get(enterCode);
        if (lines == null) {
            lines = new ArrayList<>();
            lines.add(new JSONObject().put("type", "0").put("enter_code", enterCode).put("enter_name", enterCode).put("op", "a"));
            enterpriseContacts.put(enterCode, lines);
        }
        lines.add(new JSONObject().put("type", "2").put("enter_code", enterCode).put("empid", empid).put("parentid", "0")
                .put("name", name).put("mobile", mobile).put("op", "a"));
        contactVersions.put(enterCode, lines.size());
    }

    /** The emp id of the account's member record in the enterprise, "" if none. */
    String empIdOf(String username, String enterCode) {
        Account a = find(username);
        for (JSONObject line : enterpriseContacts.getOrDefault(enterCode, List.of())) {
            if (a != null && a.mobile.equals(line.optString("mobile"))) {
                return line.optString("empid");
            }
        }
        return "";
    }

    // Actions.

    private JSONObject login(JSONObject r) throws Exception {
        String name = r.optString("username");
        String password = r.optString("password");
        Account a;
        if ("1".equals(r.optString("loginType"))) {
            a = null;
            for (Account x : accounts.values()) {
                if (name.equals(x.workNo)) {
                    a = x;
                }
            }
            password = new String(CryptoUtil.decrypt(CodecUtil.decode(password)), StandardCharsets.UTF_8);
        } else {
            a = find(name.startsWith("00") ? name.substring(4) : name);
        }
        if (a == null || !(a.password.equals(password) || a.password.equals(CipherUtil.decrypt(password, AppConfig.CIPHER_KEY)))) {
            return new JSONObject().put("status", WRONG_PASSWORD).put("desc", "wrong account or password");
        }
        return session(a);
    }

    private JSONObject session(Account a) throws Exception {
        a.sessionToken = UUID.randomUUID().toString();
        return BackendServer.ok().put("sessionId", UUID.randomUUID().toString()).put("username", a.username)
                .put("im_username", a.username).put("im_pwd", DesUtil.encrypt(a.imPassword, AppConfig.CIPHER_KEY))
                .put("onconUUID", a.uuid).put("mobile", a.mobile).put("nickname", a.nickname).put("labels", a.labels)
                .put("sessionToken", a.sessionToken).put("user_id", a.uuid);
    }

    /**
     * The contact file of the enterprise when the mobile's last sync is older than its contacts:
     * JSON lines, mobiles DES-encrypted with the account's contact key sent beside it.
     */
    private JSONObject contactUpdate(JSONObject r) throws Exception {
        String enterCode = r.optString("enterCode");
        List<JSONObject> lines = enterpriseContacts.get(enterCode);
        if (lines == null) {
            return new JSONObject().put("status", "5");
        }
        int version = contactVersions.get(enterCode);
        String lastTime = r.optString("lastTime");
        JSONObject reply = BackendServer.ok().put("nowtime", String.valueOf(version));
        if (String.valueOf(version).equals(lastTime)) {
            return reply.put("sendnum", "0").put("filesize", "0");
        }
        Account a = find(r.optString("mobile"));
        if (a == null) {
            return BackendServer.fail("no account");
        }
        String key = a.contactKey;
        StringBuilder file = new StringBuilder();
        for (JSONObject line : lines) {
            JSONObject out = new JSONObject(line.toString());
            if (out.has("mobile")) {
                out.put("mobile", DesUtil.encrypt(out.getString("mobile"), key));
            }
            file.append(out).append('\n');
        }
        byte[] content = file.toString().getBytes(StandardCharsets.UTF_8);
        String url = server.putFile("contacts-" + enterCode + "-" + version + ".txt", content);
        return reply.put("sendnum", String.valueOf(lines.size())).put("filesize", String.valueOf(content.length))
                .put("filedir", url).put("secretKey", key);
    }

    private Account authorized(JSONObject r) {
        Account a = accounts.get(r.optString("username"));
        return a != null && a.sessionToken.equals(r.optString("authToken")) ? a : null;
    }

    /** The account of a username or mobile number. */
    Account find(String name) {
        Account a = accounts.get(name);
        if (a != null) {
            return a;
        }
        for (Account x : accounts.values()) {
            if (name.equals(x.mobile)) {
                return x;
            }
        }
        return null;
    }

    private static String mobileOf(String number) {
        return number.startsWith("0086") ? number.substring(4) : number;
    }

    private boolean codeMatches(String mobile, String code) {
        return code != null && !code.isEmpty() && code.equals(verifyCodes.get(mobile));
    }
}
