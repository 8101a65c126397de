package unnamed;

import android.content.Context;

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
}
