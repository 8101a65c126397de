/*
 * Parses text into a JSONObject; malformed text throws JSONException.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    public static JSONObject parse(String json) throws JSONException {
        return new JSONObject(json);
    }
}
