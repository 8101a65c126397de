/*
 * Calls "watermark_get" version 1.0 on the server named by BlackListRequest.SERVER. On success it
 * copies value and extra into the caller's settings object and stamps updateTime.
 */
package unnamed;

import android.content.Context;

import org.json.JSONObject;

/**
 * Fetches the watermark settings from the backend into the given settings object.
 */
public class WatermarkSettingsRequest extends BaseApi {

    public WatermarkSettingsRequest(Context context) {
        super(context);
    }

    public ApiResponse request(WatermarkSettings settings) {
        ApiResponse response = new ApiResponse();
        try {
            response = request(BlackListRequest.SERVER, "watermark_get", "1.0", createRequest("1.0", "watermark_get"));
            if (response.isSuccess()) {
                JSONObject reply = (JSONObject) response.getData();
                settings.value = reply.optString("value");
                settings.extra = reply.optString("extra");
                // The stamp is the local clock at the moment of the fetch, not a value from the
                // reply.
                settings.updateTime = System.currentTimeMillis();
            }
        } catch (Exception e) {
            // Any exception ends up here and marks the returned response with status "-1". A reply
            // whose data is not a JSONObject fails at the cast, before any field is set.
            response.setStatus("-1");
        }
        return response;
    }
}
