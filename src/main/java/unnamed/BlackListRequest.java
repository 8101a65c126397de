/*
 * There are two kinds of methods. Those returning ApiResponse swap the data for parsed objects on
 * success; those returning JSONObject go through reply() and hand back the raw reply. The raw
 * reply comes back even when its status is a failure, since BaseApi stores it as data before any
 * status check; null means only that no JSON reply was read. Callers of the JSONObject methods
 * must therefore check the status field themselves.
 */
package unnamed;

import android.content.Context;

import com.ralreno.oncon.data.FriendData;
import com.ralreno.oncon.data.LoadingBGInfo;
import com.ralreno.oncon.data.SkinRejectData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Requests to the main backend server (skins, templates, the blacklist, ...).
 */
public class BlackListRequest extends BaseApi {

    /** The main backend server's name under AppConfig.SERVER_URL. */
    public static final String SERVER = "oncon";

    /** The version of the enterprise contact data; a different stored one asks for a full sync. */
    public static final String CONTACT_SYNC_VERSION = "2";

    /** The contact server used when the app syncs from one server only. */
    public static final String DEFAULT_CONTACT_SERVER = "0";

    public BlackListRequest(Context context) {
        super(context);
    }

    /** The skin on offer; data is a SkinRejectData with skin_url and skin_version. */
    public ApiResponse requestSkin() {
        return requestSkinData("skin_get");
    }

    /** The template package on offer; data is a SkinRejectData whose use data may be empty. */
    public ApiResponse requestModel() {
        return requestSkinData("model_get");
    }

    /** The account's blocked numbers; data is an ArrayList of them. */
    public ApiResponse queryBlackList() {
        ApiResponse response = send("blacklist_query");
        if (response.isSuccess()) {
            ArrayList<String> list = new ArrayList<>();
            // Elements are read with optString, so a number in the list becomes its text.
            JSONArray numbers = ((JSONObject) response.getData()).optJSONArray("list");
            for (int i = 0; numbers != null && i < numbers.length(); i++) {
                list.add(numbers.optString(i));
            }
            response.setData(list);
        }
        return response;
    }

    private ApiResponse requestSkinData(String action) {
        ApiResponse response = new ApiResponse();
        try {
            // A bare request with no fields beyond action, version and account.
            response = request(SERVER, action, "1.0", createRequest("1.0", action));
            if (response.isSuccess()) {
                SkinRejectData data = new SkinRejectData();
                // Parses the reply's JSON text; if parsing throws, the response keeps its success
                // status but its data becomes null, so callers must check the data too.
                data.parse(response.getData().toString());
                response.setData(data);
            }
        } catch (Exception e) {
            response.setData(null);
        }
        return response;
    }

    /** Whether the SMS of a one-key login has arrived: the reply has the mobile and password. */
    public JSONObject queryLoginStatus() {
        return reply("onekey_login_status");
    }

    /** Starts a one-key login: the reply has the number the SMS is to be sent to. */
    public JSONObject queryRegisterStatus() {
        return reply("onekey_register");
    }

    public ArrayList<LoadingBGInfo> getLoadingBackgrounds(String mobile) {
        ArrayList<LoadingBGInfo> list = new ArrayList<>();
        JSONObject reply = reply("loading_backgrounds", "mobile", mobile);
        // A null reply or a missing list gives an empty list, never null.
        JSONArray array = reply == null ? null : reply.optJSONArray("list");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            LoadingBGInfo info = new LoadingBGInfo();
            info.url = item.optString("url");
            info.jumpUrl = item.optString("jumpUrl");
            info.takeTime = item.optString("takeTime");
            list.add(info);
        }
        return list;
    }

    public String getLoadingBackgroundUrl(String mobile) {
        JSONObject reply = reply("loading_background_url", "mobile", mobile);
        // optString with a null fallback gives null when url is absent, so null means either no
        // reply or no url.
        return reply == null ? null : reply.optString("url", null);
    }

    /** Which of the numbers are registered users: the reply's "userlist". */
    public JSONObject checkRegisteredUsers(ArrayList<String> mobiles) {
        // The numbers are sent as a JSON array of strings.
        return reply("registered_users", "mobiles", new JSONArray(mobiles));
    }

    public JSONObject bindThirdAccount(String account, String type, String pref, String extra) {
        return reply("third_account_bind", "username", account, "type", type, "pref", pref, "extra", extra);
    }

    public JSONObject uploadHeadPicture(String account, String format, String base64) {
        return reply("head_upload", "username", account, "format", format, "content", base64);
    }

    /** The account's head pictures: "imglist" of sizetype and photo_content (its address), and "timestamp". */
    public JSONObject getHeadPictures(String username, String type, String authToken) {
        return reply("head_pictures", "username", username, "type", type, "authToken", authToken);
    }

    /** The friends of a group; data is an ArrayList of FriendData. */
    public ApiResponse getFriends(String groupId, String mobile, String username, String lastSyncTime) {
        ApiResponse response = send("friends", "groupId", groupId, "mobile", mobile,
                "username", username, "lastSyncTime", lastSyncTime);
        if (response.isSuccess()) {
            ArrayList<FriendData> friends = new ArrayList<>();
            JSONArray array = ((JSONObject) response.getData()).optJSONArray("list");
            for (int i = 0; array != null && i < array.length(); i++) {
                FriendData f = new FriendData();
                // Only mobile and name are read; the other fields of FriendData stay at their
                // defaults.
                f.mobile = array.optJSONObject(i).optString("mobile");
                f.name = array.optJSONObject(i).optString("name");
                friends.add(f);
            }
            response.setData(friends);
        }
        return response;
    }

    /** The enterprise contact servers of the mobile: "serverlist" of contact_server. */
    public JSONObject getContactServers(String mobile) {
        return reply("contact_servers", "mobile", mobile);
    }

    /** What changed on a contact server since the last sync: nowtime, sendnum, filesize, filedir, secretKey. */
    public JSONObject checkContactUpdate(String enterCode, String mobile, String secret, String lastTime) {
        return reply("contact_update_check", "enterCode", enterCode, "mobile", mobile, "secret", secret, "lastTime", lastTime);
    }

    /** The reply of an action with the given fields, or null when there is none. */
    private JSONObject reply(String action, Object... fields) {
        ApiResponse response = send(action, fields);
        // The instanceof test is also false when data is null after a failed exchange.
        return response.getData() instanceof JSONObject ? (JSONObject) response.getData() : null;
    }

    /** The "more" screen's app groups of the account; data is the list of group names. */
    public ApiResponse fetchMoreAppGroups(String account) {
        ApiResponse response = new ApiResponse();
        try {
            // Same as send with no fields; if reading the groups throws, data becomes null while
            // the status stays as the server sent it.
            JSONObject json = createRequest("1.0", "more_app_groups");
            response = request(SERVER, "more_app_groups", "1.0", json);
            if (response.isSuccess()) {
                java.util.ArrayList<String> groups = new java.util.ArrayList<>();
                org.json.JSONArray array = ((JSONObject) response.getData()).optJSONArray("groups");
                for (int i = 0; array != null && i < array.length(); i++) {
                    groups.add(array.optString(i));
                }
                response.setData(groups);
            }
        } catch (Exception e) {
            response.setData(null);
        }
        return response;
    }
}
