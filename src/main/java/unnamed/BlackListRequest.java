package unnamed;

import android.content.Context;

import com.ralreno.oncon.data.SkinRejectData;

import org.json.JSONObject;

/**
 * Requests to the main backend server (skins, templates, the blacklist, ...).
 */
public class BlackListRequest extends BaseApi {

    /** The main backend server's name under AppConfig.SERVER_URL. */
    public static final String SERVER = "oncon";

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

    private ApiResponse requestSkinData(String action) {
        ApiResponse response = new ApiResponse();
        try {
            response = request(SERVER, action, "1.0", createRequest("1.0", action));
            if (response.isSuccess()) {
                SkinRejectData data = new SkinRejectData();
                data.parse(response.getData().toString());
                response.setData(data);
            }
        } catch (Exception e) {
            response.setData(null);
        }
        return response;
    }

    /** The "more" screen's app groups of the account; data is the list of group names. */
    public ApiResponse fetchMoreAppGroups(String account) {
        ApiResponse response = new ApiResponse();
        try {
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
