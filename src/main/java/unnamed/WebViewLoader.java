/*
 * Keeps public accounts in a PublicAccountDao and opens server pages in WebViewActivity. load
 * starts the "publicaccount_list" request through BaseRequest. onMessage records a public account
 * first seen in a chat message, storing only its id. loadPage builds each page address from the
 * configured server URL.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.ralreno.core.util.AppConfig;
import com.ralreno.core.util.StringUtil;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.data.PublicAccountData;

/**
 * Loads the public accounts (the web-page services) the user can follow, keeps those known here
 * with their follow state, and opens the backend's pages.
 */
public class WebViewLoader extends BaseRequest {

    private final PublicAccountDao dao = new PublicAccountDao();

    public WebViewLoader(Context context) {
        super(context, false, null);
    }

    public void load(boolean force, boolean notify) {
        // Delegates with inBackground set to false.
        load(force, notify, false);
    }

    public void load(boolean force, boolean notify, boolean inBackground) {
        start("publicaccount_list");
    }

    /** The public account's page. */
    public void openAccountInfo(String id) {
        loadPage("publicaccount?id=" + id);
    }

    public PublicAccountDao getDao() {
        return dao;
    }

    public PublicAccountData getPublicAccount(String id) {
        return dao.findAccount(id);
    }

    /** A message from a public account makes it known here. */
    public void onMessage(ChatMessage message) {
        // Checks the dao first, so later messages from the same account add no second record.
        if (StringUtil.isPublicAccount(message.chatId) && dao.findAccount(message.chatId) == null) {
            PublicAccountData data = new PublicAccountData();
            data.id = message.chatId;
            dao.saveAccount(data);
        }
    }

    public void release() {
    }

    public void loadPage(String page) {
        Intent intent = new Intent(context, WebViewActivity.class);
        // For example, page "publicaccount?id=7" opens SERVER_URL + "/pages/publicaccount?id=7".
        // The page text is appended exactly as given.
        intent.putExtra("url", AppConfig.SERVER_URL + "/pages/" + page);
        // Starts the page through the context held by BaseRequest, which was given at
        // construction.
        context.startActivity(intent);
    }
}
