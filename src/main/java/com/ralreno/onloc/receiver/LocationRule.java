/*
 * Holds the location-report rule and converts it to and from JSON text. parseFromJsonStr fills
 * every field from one JSON object, and toJsonString writes them back under the same keys, so the
 * output of one can be fed to the other. The two list fields hold one string map per JSON object
 * in the arrays "weekPurchase" and "exceptionRule". The getters hand out the live lists, so any
 * change a caller makes to them shows up in the next toJsonString.
 */
package com.ralreno.onloc.receiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * When and how often the location is reported: the rule's period (ruleStartTime..ruleEndTime,
 * "yyyy-MM-dd"), the daily window and interval, per-weekday entries and per-date exceptions.
 */
public class LocationRule {

    private String ruleStartTime;
    private String ruleEndTime;
    private String dayStartTime;
    private String dayEndTime;
    /**
     * Read from and written to the JSON key "interval"; only the field and its accessors use the
     * spelling inteval.
     */
    private String inteval;
    /**
     * Both lists start empty and are never set to null here, so callers can iterate them without a
     * null check.
     */
    private List<Map<String, String>> weekPurchase = new ArrayList<>();
    private List<Map<String, String>> exceptionRule = new ArrayList<>();

    /**
     * A key that is absent leaves its field null, because every optString call has a null
     * fallback. On a JSONException the two lists are reset to empty, but any scalar fields
     * assigned before the failure keep their values. For example, a valid object whose
     * "weekPurchase" array holds a number sets all five strings and then ends with both lists
     * empty. Text that is not JSON at all leaves the strings as they were.
     */
    public void parseFromJsonStr(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            ruleStartTime = obj.optString("ruleStartTime", null);
            ruleEndTime = obj.optString("ruleEndTime", null);
            dayStartTime = obj.optString("dayStartTime", null);
            dayEndTime = obj.optString("dayEndTime", null);
            inteval = obj.optString("interval", null);
            weekPurchase = parseList(obj.optJSONArray("weekPurchase"));
            exceptionRule = parseList(obj.optJSONArray("exceptionRule"));
        } catch (JSONException e) {
            weekPurchase = new ArrayList<>();
            exceptionRule = new ArrayList<>();
        }
    }

    private static List<Map<String, String>> parseList(JSONArray array) throws JSONException {
        List<Map<String, String>> list = new ArrayList<>();
        // When the array is null the loop never runs, so a missing key gives an empty list rather
        // than null.
        for (int i = 0; array != null && i < array.length(); i++) {
            // getJSONObject throws when an item is not an object, and that exception ends the
            // whole parse.
            JSONObject item = array.getJSONObject(i);
            Map<String, String> map = new HashMap<>();
            for (Iterator<String> keys = item.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // getString turns each value into its text form, so a number such as 30 is stored
                // as "30".
                map.put(key, item.getString(key));
            }
            list.add(map);
        }
        return list;
    }

    /**
     * In org.json, putting a null value removes the key, so null fields are left out of the output
     * and read back as null by parseFromJsonStr.
     */
    public String toJsonString() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("ruleStartTime", ruleStartTime);
            obj.put("ruleEndTime", ruleEndTime);
            obj.put("dayStartTime", dayStartTime);
            obj.put("dayEndTime", dayEndTime);
            obj.put("interval", inteval);
            JSONArray week = new JSONArray();
            for (Map<String, String> m : weekPurchase) {
                week.put(new JSONObject(m));
            }
            JSONArray exceptions = new JSONArray();
            for (Map<String, String> m : exceptionRule) {
                exceptions.put(new JSONObject(m));
            }
            obj.put("weekPurchase", week);
            obj.put("exceptionRule", exceptions);
            return obj.toString();
        } catch (JSONException e) {
            // Returned only if building the object throws; the text then has no fields at all.
            return "{}";
        }
    }

    public String getRuleStartTime() {
        return ruleStartTime;
    }

    public String getRuleEndTime() {
        return ruleEndTime;
    }

    public String getDayStartTime() {
        return dayStartTime;
    }

    public String getDayEndTime() {
        return dayEndTime;
    }

    public String getInteval() {
        return inteval;
    }

    public List<Map<String, String>> getWeekPurchase() {
        return weekPurchase;
    }

    public List<Map<String, String>> getExceptionRule() {
        return exceptionRule;
    }

    public void setDayStartTime(String dayStartTime) {
        this.dayStartTime = dayStartTime;
    }

    public void setDayEndTime(String dayEndTime) {
        this.dayEndTime = dayEndTime;
    }

    public void setInteval(String inteval) {
        this.inteval = inteval;
    }
}
