/*
 * Asks the backend for a member's staff fields within an enterprise and turns a successful reply
 * into a StaffInfo.
 */
package unnamed;

import android.content.Context;

import com.ralreno.oncon.data.enterprisecontact.StaffInfo;
import com.ralreno.oncon.data.enterprisecontact.StaffInfoItem;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Requests a member's staff record; data is a StaffInfo.
 */
public class StaffRequest extends BaseApi {

    public StaffRequest(Context context) {
        super(context);
    }

    public ApiResponse queryStaffInfo(String mobile, String enterCode) {
        ApiResponse response = send("staff_info_query", "mobile", mobile, "enter_code", enterCode);
        if (response.isSuccess()) {
            JSONObject reply = (JSONObject) response.getData();
            StaffInfo info = new StaffInfo();
            // Im defaults to 1 when the reply lacks it.
            info.Im = reply.optInt("Im", 1);
            // The reply's key is spelled "fileds", matching the StaffInfo field names; a missing
            // array adds no items.
            JSONArray fields = reply.optJSONArray("fileds");
            for (int i = 0; fields != null && i < fields.length(); i++) {
                JSONObject f = fields.optJSONObject(i);
                StaffInfoItem item = new StaffInfoItem();
                // Each item copies five string keys; an absent key becomes an empty string through
                // optString.
                item.filedTitle = f.optString("filedTitle");
                item.filedValue = f.optString("filedValue");
                item.filedtype = f.optString("filedtype");
                item.mobilehtml = f.optString("mobilehtml");
                item.baseId = f.optString("baseId");
                info.fileds.add(item);
            }
            response.setData(info);
        }
        // A failed response is returned as is, its data not converted.
        return response;
    }
}
