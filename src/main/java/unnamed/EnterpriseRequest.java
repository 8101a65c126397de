/*
 * Wraps four enterprise-member requests, each a single BaseApi send with an action name and
 * key/value pairs. Only the badge query reshapes its reply; the others return the reply as the
 * server sent it.
 */
package unnamed;

import android.content.Context;

import org.json.JSONObject;

/**
 * Requests about enterprise members; data is the reply object unless said otherwise.
 */
public class EnterpriseRequest extends BaseApi {

    public EnterpriseRequest(Context context) {
        super(context);
    }

    /** The mobile behind a number (reply field "mobile"). */
    public ApiResponse queryMobile(String number) {
        return send("mobile_query", "number", number);
    }

    /** Whether the member's mobile may be shown (reply field "visible", "0" hidden). */
    public ApiResponse queryVisible(String enterCode, String mobile) {
        return send("visible_query", "enter_code", enterCode, "mobile", mobile);
    }

    /** Asks the member's enterprise to let the user's own enterprise see it. */
    public ApiResponse submitRequest(String enterCode, String mobile, String selfEnterCode) {
        return send("join_request", "enter_code", enterCode, "mobile", mobile, "self_enter_code", selfEnterCode);
    }

    /** The member's badge page; data is its address. */
    public ApiResponse queryBadge(String enterId, String enterCode) {
        ApiResponse response = send("badge_query", "enterid", enterId, "enter_code", enterCode);
        if (response.isSuccess()) {
            // On success the reply object is swapped for its "url" string, so callers cast data to
            // String. On failure data stays as sent, and a missing field gives an empty string
            // through optString.
            response.setData(((JSONObject) response.getData()).optString("url"));
        }
        return response;
    }
}
