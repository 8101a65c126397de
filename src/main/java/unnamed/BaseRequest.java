package unnamed;

import android.content.Context;

import com.ralreno.oncon.R;

import org.json.JSONObject;

/**
 * Base of the requests that run on a thread of their own and hand their result to a callback
 * there, showing the progress dialog meanwhile when asked to.
 */
public class BaseRequest extends BaseApi {

    public interface LoadCallback {
        void finish(ApiResponse response);
    }

    private final boolean showLoading;
    private final LoadCallback callback;

    public BaseRequest(Context context, boolean showLoading, LoadCallback callback) {
        super(context);
        this.showLoading = showLoading;
        this.callback = callback;
    }

    /** Posts the action with the given fields ("key", value, ...) and hands the result on. */
    public void send(final String action, final Object... fields) {
        if (showLoading) {
            BaseController.showProgressDialog(context, R.string.wait, false);
        }
        new Thread(() -> {
            ApiResponse response = post(action, fields);
            if (showLoading) {
                BaseController.dismissProgressDialog(context);
            }
            onResult(action, response);
            if (callback != null) {
                callback.finish(response);
            }
        }).start();
    }

    /** Posts the action with the given fields ("key", value, ...) and waits for the result. */
    public ApiResponse post(String action, Object... fields) {
        try {
            JSONObject json = createRequest("1.0", action);
            for (int i = 0; i + 1 < fields.length; i += 2) {
                json.put((String) fields[i], fields[i + 1]);
            }
            return request(BlackListRequest.SERVER, action, "1.0", json);
        } catch (Exception e) {
            ApiResponse response = new ApiResponse();
            response.setStatus("-1");
            return response;
        }
    }

    /** Lets a request read what it needs from the reply before the callback runs. */
    protected void onResult(String action, ApiResponse response) {
    }
}
