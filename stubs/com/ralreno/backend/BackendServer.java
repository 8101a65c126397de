package com.ralreno.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Stand-in for the app's HTTP backend, which can't be had: a server on a loopback port that takes
 * the app's JSON posts at /{server}/{action}, dispatches on the action, keeps its state in memory
 * and computes each answer from it. Files it holds are served at /files/{name}. Tests and the
 * start command run it in-process. Each part of the backend (settings, accounts, ...) is a class
 * beside this one that keeps its own state and registers its actions.
 */
public class BackendServer {

    /** One backend action: the request's JSON in, the reply's JSON out. */
    public interface Action {
        JSONObject handle(JSONObject request) throws Exception;
    }

    private final HttpServer http;
    private final Map<String, Action> actions = new HashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();


    /** The settings part: watermark, skin and template. */
    public final SettingsBackend settings = new SettingsBackend(this);
    public final PayBackend pay = new PayBackend(this);

    /** The accounts part: login, registration, verify codes, contacts. */
    public final AccountsBackend accounts = new AccountsBackend(this);
    public final MasBackend mas = new MasBackend(this);
    public final ContactsBackend contacts = new ContactsBackend(this);
    public final PushBackend push = new PushBackend(this);

    /** The app centre part: apps, classes, adverts, workbenches, permission, companies. */
    public final AppsBackend apps = new AppsBackend(this);

    /** The groups part: chat groups and group types. */
    public final GroupsBackend groups = new GroupsBackend(this);

    /** The live video part: groups' lives, viewers, rights, commends, comments and tip-offs. */
    public final LiveBackend live = new LiveBackend(this);

    /** The chat part: uploads, batch sends, public accounts, the users' chat server accounts. */
    public final ChatBackend chat = new ChatBackend(this);

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
    }

    /** Starts the backend on the given loopback port (0 for any free one). */
    public static BackendServer start(int port) throws IOException {
        BackendServer server = new BackendServer(port);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    /** The base address the app's AppConfig.SERVER_URL is set to. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Holds a file and returns the address it is served at. */
    public String putFile(String name, byte[] content) {
        files.put(name, content);
        return url() + "/files/" + name;
    }

    /** Adds an action; each part of the backend adds its own. */
    public void register(String name, Action action) {
        actions.put(name, action);
    }

    static JSONObject ok() throws Exception {
        return new JSONObject().put("status", "0").put("desc", "ok");
    }

    static JSONObject fail(String desc) throws Exception {
        return new JSONObject().put("status", "1").put("desc", desc);
    }

    /** The status every part answers a request with when its session token was replaced or never given. */
    public static final String SESSION_INVALID = "9";

    static JSONObject sessionInvalid() throws Exception {
        return new JSONObject().put("status", SESSION_INVALID).put("desc", "Your account logged in on another device");
    }

    private void serve(HttpExchange ex) throws IOException {
        String[] path = ex.getRequestURI().getPath().split("/");
        try {
            if (path.length == 3 && "files".equals(path[1])) {
                byte[] body = files.get(path[2]);
                respond(ex, body == null ? 404 : 200, body == null ? new byte[0] : body);
                return;
            }
            Action action = path.length == 3 ? actions.get(path[2]) : null;
            JSONObject reply;
            if (action == null) {
                reply = fail("unknown action");
            } else {
                JSONObject request = new JSONObject(read(ex.getRequestBody()));
                synchronized (this) {
                    reply = action.handle(request);
                }
            }
            respond(ex, 200, reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            respond(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        return buf.toString("UTF-8");
    }

    private static void respond(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
