package unnamed;

import android.content.Context;
import android.content.Intent;

import com.ralreno.core.util.AppConfig;
import com.ralreno.oncon.activity.WebViewActivity;

/**
 * Loads the public accounts (the web-page services) the user can follow, and opens the backend's
 * pages.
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

    public void loadPage(String page) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", AppConfig.SERVER_URL + "/pages/" + page);
        context.startActivity(intent);
    }
}
