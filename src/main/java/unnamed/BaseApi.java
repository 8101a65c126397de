/*
 * createRequest builds the common body (action, version and the session's account), send adds the
 * caller's fields and posts it to the main server, and request does the HTTP exchange. No method
 * throws: any failure, whether the network or an unparseable reply, yields status "-1", so callers
 * test isSuccess. A session-invalid status also opens the token-invalid dialog, and the response
 * is still returned.
 */
package unnamed;

import android.content.Context;

import com.ralreno.core.util.AppConfig;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.application.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Base of the backend requests: a JSON object is posted to AppConfig.SERVER_URL/server/action and
 * the JSON reply becomes an ApiResponse whose data is the reply object.
 */
public class BaseApi {

    protected Context context;

    public BaseApi(Context context) {
        this.context = context;
    }

    public static String currentUuid() {
        return AccountSession.getInstance().getUuid();
    }

    public JSONObject createRequest(String version, String action) throws Exception {
        JSONObject json = new JSONObject();
        json.put("action", action);
        json.put("version", version);
        json.put("account", AccountSession.getInstance().getUsername());
        return json;
    }

    public ApiResponse request(String server, String action, String version, JSONObject json) {
        ApiResponse response = new ApiResponse();
        try {
            // Example: server oncon and action app_list post to SERVER_URL/oncon/app_list.
            HttpURLConnection conn = (HttpURLConnection) new URL(AppConfig.SERVER_URL + "/" + server + "/" + action)
                    .openConnection();
            // Timeouts are in milliseconds: 10 s to connect, 30 s to read.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(json.toString().getBytes(StandardCharsets.UTF_8));
            }
            // From status 400 on, the error stream is read so the server's JSON error reply still
            // gets parsed; a null stream gives an empty body, which fails to parse.
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            for (int n; in != null && (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
            // The raw text is stored before parsing, so it is there even when parsing fails.
            response.setRawResponse(buf.toString("UTF-8"));
            JSONObject reply = new JSONObject(response.getRawResponse());
            response.setStatus(reply.optString("status"));
            response.setMessage(reply.optString("desc"));
            response.setData(reply);
            if (AccountApi.STATUS_SESSION_INVALID.equals(response.getStatus())) {
                AccountController.showTokenInvalidDialog(MyApplication.getInstance(), response.getMessage());
            }
        } catch (Exception e) {
            Log.logException(e);
            // Data stays unset on a failure before parsing; callers must not cast it without
            // checking success.
            response.setStatus("-1");
        }
        return response;
    }

    /** Posts an action of the main server with the given keys and values added to the request. */
    public ApiResponse send(String action, Object... keysAndValues) {
        try {
            JSONObject json = createRequest("1.0", action);
            // Fields go in pairs: a trailing odd key is dropped, a non-String key ends in status
            // -1, and a null value leaves the key out. Example: ("app_id", "7") adds app_id 7 to
            // the body.
            for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
                json.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
            return request(BlackListRequest.SERVER, action, "1.0", json);
        } catch (Exception e) {
            ApiResponse response = new ApiResponse();
            response.setStatus("-1");
            return response;
        }
    }
}
