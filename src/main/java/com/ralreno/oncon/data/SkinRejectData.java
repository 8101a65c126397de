/*
 * Holds the offered skin's url and version plus an optional template part; parse reads these from
 * JSON and toString writes the same layout back.
 */
package com.ralreno.oncon.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The skin and template package the backend offers. toString gives the JSON that parse reads.
 */
public class SkinRejectData {

    public String skin_url;
    public String skin_version;
    private SkinRejectSubData useData;

    public void parse(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        // The null fallback leaves a field null, not empty, when its key is missing.
        skin_url = obj.optString("skin_url", null);
        skin_version = obj.optString("skin_version", null);
        JSONObject use = obj.optJSONObject("use_data");
        // Reset so that a second parse without use_data does not keep the previous template.
        useData = null;
        if (use != null) {
            useData = new SkinRejectSubData();
            useData.model_version = use.optString("model_version", null);
            useData.model_url = use.optString("model_url", null);
        }
    }

    public SkinRejectSubData getUseData() {
        return useData;
    }

    @Override
    public String toString() {
        try {
            // JSONObject.put with a null value removes the key, so null fields are left out of the
            // text and read back as null by parse.
            JSONObject obj = new JSONObject().put("skin_url", skin_url).put("skin_version", skin_version);
            if (useData != null) {
                obj.put("use_data", new JSONObject().put("model_version", useData.model_version)
                        .put("model_url", useData.model_url));
            }
            return obj.toString();
        } catch (JSONException e) {
            // Returns an empty object when building fails, so callers always get text that parses.
            return "{}";
        }
    }
}
