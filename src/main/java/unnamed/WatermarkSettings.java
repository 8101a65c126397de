/*
 * Holds one watermark setting and turns it to and from JSON. parse and toJson use the same three
 * keys, so a saved copy reads back with the same values.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One watermark setting: its value, extra data and when it was last fetched (ms).
 */
public class WatermarkSettings {

    public String value = "";
    public String extra = "";
    public long updateTime;

    public void parse(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        value = obj.optString("value");
        extra = obj.optString("extra");
        // Missing keys give empty strings and 0, so an object without updateTime reads as time 0.
        updateTime = obj.optLong("updateTime");
    }

    public String toJson() {
        try {
            return new JSONObject().put("value", value).put("extra", extra).put("updateTime", updateTime).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
