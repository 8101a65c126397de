package unnamed;

import android.content.Context;
import android.content.Intent;

import com.ralreno.core.util.AppConfig;
import com.ralreno.oncon.activity.WebViewActivity;

/** Opens one of the backend's named pages in the web view. */
public class WebViewLoader {

    private final Context context;

    public WebViewLoader(Context context) {
        this.context = context;
    }

    public void loadPage(String page) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", AppConfig.SERVER_URL + "/pages/" + page);
        context.startActivity(intent);
    }
}
