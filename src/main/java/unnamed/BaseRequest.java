/*
 * start first asks for the progress dialog, which is posted to the main thread. A new thread then
 * sends the action, dismisses the dialog, lets onResult inspect the reply and finally calls the
 * callback. Unlike BaseLoader, the callback runs on that worker thread, not the main thread.
 */
package unnamed;

import android.content.Context;

import com.ralreno.oncon.R;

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

    /** Posts the action with the given fields ("key", value, ...) on a thread and hands the result on. */
    public void start(final String action, final Object... fields) {
        if (showLoading) {
            // The dialog only appears when the context is an Activity.
            BaseController.showProgressDialog(context, R.string.wait, false);
        }
        new Thread(() -> {
            ApiResponse response = send(action, fields);
            // Dismissed before onResult and the callback, so a slow callback does not keep the
            // dialog up.
            if (showLoading) {
                BaseController.dismissProgressDialog(context);
            }
            onResult(action, response);
            // A null callback is allowed; the request then only runs onResult.
            if (callback != null) {
                callback.finish(response);
            }
        }).start();
    }

    /** Lets a request read what it needs from the reply before the callback runs. */
    protected void onResult(String action, ApiResponse response) {
    }
}
