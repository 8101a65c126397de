/*
 * Sends login, SMS code and password-change requests. login keeps the name and password it was
 * given so that onResult can check them against the stored account when the status is "-1".
 */
package unnamed;

import android.content.Context;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.LoginStatus;

/**
 * Login, verify-code and password requests.
 */
public class LoginRequest extends BaseRequest {

    /**
     * Set by login and read by onResult; both stay null until login is called.
     */
    private String loginName, loginPassword;

    public LoginRequest(Context context, LoadCallback callback) {
        super(context, false, callback);
    }

    public LoginRequest(Context context, boolean showLoading, LoadCallback callback) {
        super(context, showLoading, callback);
    }

    /** Logs in; the reply carries the session (sessionId, username, im_username, im_pwd, ...). */
    public void login(String name, String password, String authCode, String token, int timeout, String loginType, String extra) {
        loginName = name;
        loginPassword = password;
        start("login", "username", name, "password", password, "authCode", authCode, "token", token,
                "loginType", loginType, "extra", extra);
    }

    /** Sends a verify code by SMS to the number. */
    public void sendVerifyCode(String number) {
        start("verifycode_send", "mobile", number);
    }

    public void changePassword(String username, String oldPassword, String newPassword, String authToken) {
        start("password_change", "username", username, "oldpwd", oldPassword, "newpwd", newPassword, "authToken", authToken);
    }

    @Override
    protected void onResult(String action, ApiResponse response) {
        // Any login status other than "-1" sets the password-error flag: true only for
        // STATUS_WRONG_PASSWORD, false otherwise, which clears an earlier error.
        if ("login".equals(action) && !"-1".equals(response.getStatus())) {
            LoginStatus.getInstance().setPwdError(AccountApi.STATUS_WRONG_PASSWORD.equals(response.getStatus()));
        } else if ("login".equals(action) && !new AccountStore().hasPassword(loginName, loginPassword)) {
            // Offline, only the account's stored password logs in.
            response.setStatus("-2");
            // Reached when a "-1" login's name and password are not stored in AccountStore; a
            // stored pair leaves the "-1" response untouched.
            response.setMessage(context.getString(R.string.networktimeout));
        }
    }
}
