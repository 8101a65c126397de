/*
 * Asks the backend which extra login checks apply, and tells it when one is skipped.
 */
package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The second-factor checks the backend asks for after a login.
 */
public class LoginCheckRequest extends BaseRequest {

    public LoginCheckRequest(Context context) {
        super(context, false, null);
    }

    /** The check types for this login type as the response's result (a list; "0" none, "1" verify code). */
    public ApiResponse queryCheckTypes(String loginType) {
        // The response comes back from send directly, so the result is rebuilt here. The JSON
        // "types" array becomes a List of strings, and a missing array gives an empty list.
        ApiResponse response = send("login_check_types", "loginType", loginType);
        if (response.isSuccess()) {
            List<String> types = new ArrayList<>();
            JSONArray array = ((JSONObject) response.getData()).optJSONArray("types");
            for (int i = 0; array != null && i < array.length(); i++) {
                types.add(array.optString(i));
            }
            response.setResult(types);
        }
        return response;
    }

    /** Tells the backend the check is skipped. */
    public void skipCheck(String type) {
        start("login_check_skip", "type", type);
    }
}
