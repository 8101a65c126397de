/*
 * Sends the verify-code requests to the backend through BaseRequest's send. Each request passes
 * its parameters as alternating name and value strings. Every response then goes through
 * withResults, which copies two fields of a JSON reply onto the response. Callers read the outcome
 * from getResult and getExtraResult rather than from the raw data.
 */
package unnamed;

import android.content.Context;

import org.json.JSONObject;

/**
 * Verify-code requests: checking a code, and registering or logging in with one. A reply's
 * "result" (the ticket or account mode) and "extraResult" (the registration status) are handed on
 * as the response's result and extra result.
 */
public class AccountApi extends BaseRequest {

    /** The status the backend answers a wrong account or password with. */
    public static final String STATUS_WRONG_PASSWORD = "1";
    /** The status the backend answers a request with when its session token was replaced by a login elsewhere. */
    public static final String STATUS_SESSION_INVALID = "9";

    public AccountApi(Context context) {
        super(context, false, null);
    }

    public ApiResponse checkVerifyCode(String mobile, String code, String mode) {
        return withResults(send("verifycode_check", "mobile", mobile, "code", code, "mode", mode));
    }

    public ApiResponse queryAccountMode(String mobile) {
        return withResults(send("account_mode", "mobile", mobile));
    }

    public ApiResponse loginByVerifyCode(String mobile, String code, String token) {
        return withResults(send("login_verifycode", "mobile", mobile, "code", code, "token", token));
    }

    public ApiResponse registerByVerifyCode(String mobile, String code, String mode, String nickname, String password) {
        return withResults(send("register_verifycode", "mobile", mobile, "code", code, "mode", mode,
                "nickname", nickname, "password", password));
    }

    /**
     * Acts only when the request turned the reply into a JSONObject; any other data leaves result
     * and extra result unchanged. A key that is missing gives null. For example, the reply
     * {"result":"T1"} sets result to "T1" and extra result to null. The same response object is
     * returned, so calls can be chained.
     */
    static ApiResponse withResults(ApiResponse response) {
        if (response.getData() instanceof JSONObject) {
            JSONObject reply = (JSONObject) response.getData();
            response.setResult(reply.optString("result", null));
            response.setExtraResult(reply.optString("extraResult", null));
        }
        return response;
    }
}
