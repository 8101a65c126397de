/*
 * Fetches a public account's details and changes whether the user follows it, each as one blocking
 * backend call.
 */
package unnamed;

import android.content.Context;

import com.ralreno.oncon.data.PublicAccountData;

import org.json.JSONObject;

/**
 * The backend's public accounts: an account's details and following one.
 */
public class PublicAccountApi extends BaseApi {

    public PublicAccountApi(Context context) {
        super(context);
    }

    /** The account's details; the data is a PublicAccountData. */
    public ApiResponse getAccountInfo(String id) {
        ApiResponse resp = send("publicaccount_info", "id", id);
        if (resp.isSuccess()) {
            JSONObject json = (JSONObject) resp.getData();
            PublicAccountData data = new PublicAccountData();
            // The id comes from the argument, not the reply; a missing name or is_attend field
            // becomes an empty string through optString.
            data.id = id;
            data.name = json.optString("name");
            data.is_attend = json.optString("is_attend");
            resp.setData(data);
        }
        return resp;
    }

    /** Follows ("1") or leaves the account. */
    public ApiResponse setAttend(String state, String id) {
        // The response is returned as the backend sent it; no local state is touched here.
        return send("publicaccount_attend", "state", state, "id", id);
    }
}
