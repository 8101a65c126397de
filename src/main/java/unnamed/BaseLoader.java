/*
 * Subclasses run their request on their own thread and call deliver with the result; the callback
 * then runs on the main thread, so it may update views.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Base of the loaders that fetch from the backend on a worker thread and hand the result to the
 * callback on the main thread.
 */
public class BaseLoader {

    public interface LoadCallback {
        void finish(ApiResponse response);
    }

    protected final Context context;
    private final LoadCallback callback;

    public BaseLoader(Context context, LoadCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    protected void deliver(final ApiResponse response) {
        // A new main-looper Handler per call; the callback must not be null.
        new Handler(Looper.getMainLooper()).post(() -> callback.finish(response));
    }
}
