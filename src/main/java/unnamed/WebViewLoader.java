package unnamed;

import android.content.Context;

/**
 * Loads the public accounts (the web-page services) the user can follow.
 */
public class WebViewLoader extends BaseRequest {

    public WebViewLoader(Context context) {
        super(context, false, null);
    }

    public void load(boolean force, boolean notify) {
        load(force, notify, false);
    }

    public void load(boolean force, boolean notify, boolean inBackground) {
        start("publicaccount_list");
    }
}
