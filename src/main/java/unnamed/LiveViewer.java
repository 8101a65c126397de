/*
 * Holds one viewer record, filled from JSON by parse.
 */
package unnamed;

import org.json.JSONObject;

/** A viewer of a live: who, how (viewType, res) and from where (referer). */
public class LiveViewer {
    public String liveId = "", viewer = "", viewType = "", res = "", referer = "";

    /**
     * optString gives "" for a missing key, so every field ends non-null, and an absent key
     * overwrites any earlier value with "".
     */
    public void parse(JSONObject json) {
        liveId = json.optString("liveId");
        viewer = json.optString("viewer");
        viewType = json.optString("viewType");
        res = json.optString("res");
        referer = json.optString("referer");
    }
}
