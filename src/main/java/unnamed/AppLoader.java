/*
 * Each load starts a new thread that runs AppRequest.fetchApp and hands its response to the
 * callback on the main thread through deliver.
 */
package unnamed;

import android.content.Context;

/** Fetches an app's description from the backend. */
public class AppLoader extends BaseLoader {

    public AppLoader(Context context, LoadCallback callback) {
        super(context, callback);
    }

    public void load(final String appId) {
        new Thread(() -> deliver(new AppRequest(context).fetchApp(appId))).start();
    }
}
