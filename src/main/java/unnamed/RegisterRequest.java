/*
 * Sends registration and profile updates as BaseRequest calls, each naming an operation followed
 * by its key/value pairs.
 */
package unnamed;

import android.content.Context;

/**
 * Registration and profile requests (username registration, head picture, tags).
 */
public class RegisterRequest extends BaseRequest {

    public interface ResultCallback extends LoadCallback {
    }

    public RegisterRequest(Context context, ResultCallback callback) {
        // The false flag and the callback go straight to BaseRequest; results arrive through
        // ResultCallback.
        super(context, false, callback);
    }

    public void register(String account, String password) {
        start("register", "username", account, "password", password);
    }

    public void uploadHeadPicture(String account, String format, String base64) {
        // The picture travels as base64 text, with its format named separately.
        start("head_upload", "username", account, "format", format, "content", base64);
    }

    public void updateLabels(String username, String labels, String authToken) {
        start("labels_update", "username", username, "labels", labels, "authToken", authToken);
    }
}
