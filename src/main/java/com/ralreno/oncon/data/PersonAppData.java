/*
 * Mirrors one app-centre entry. parseFromJsonString copies the backend's JSON keys into public
 * fields and keeps the raw text in json, so the same text can be stored and parsed again later.
 * The type checks compare app_type and is_set against fixed strings, and getParam with
 * putCustJsonParamInIntentExtra turns the comm_param text into intent extras when the app is
 * started. Display fields such as the logo resource and the badge count are set from outside, and
 * download progress is kept in isDownloading, maxSize and downloadedSize.
 */
package com.ralreno.oncon.data;

import android.content.Intent;

import java.io.Serializable;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * An app of the app centre, as the backend describes it (parseFromJsonString) and the local store
 * keeps it (the same JSON text, json).
 */
public class PersonAppData implements Serializable {

    public String json = "{}";
    public String app_id = "", base_app_id = "", enter_code = "", app_type = "", app_name = "";
    public String app_version = "", app_install_url = "", app_load_url = "", open_url = "";
    public String app_packagename = "", app_transact_key = "", app_logo_url = "";
    /** "0" not taken, "1" in the user's list, "2" removed from it. */
    public String install_status = "1";
    public String price = "", token = "", tokenName = "token", groupId = "", categoryId = "";
    public String upd_time = "", app_class2_code = "", app_class2_name = "", param = "";
    public int app_class2_priority;
    /** "1" for an app that only groups other apps. */
    public String is_set = "";
    public boolean localInstalled;
    /**
     * Atomic so that different threads can read and flip the flag without a lock.
     */
    public final AtomicBoolean isDownloading = new AtomicBoolean(false);
    public int maxSize, downloadedSize;

    // Shown on the tiles.
    public int app_logo_resid;
    public String app_logo_txt = "", position = "", appNotiNum = "0";
    public int idx;
    public boolean hasNewVersion;

    /**
     * If the text is not valid JSON, the constructor throws before any field changes, so the
     * object keeps its previous values; once it parses, every field is overwritten, and missing
     * keys give "" or 0.
     */
    public void parseFromJsonString(String text) {
        try {
            JSONObject o = new JSONObject(text);
            // Stored only after the text parsed, so json always holds text that parses, or the
            // default "{}".
            json = text;
            app_id = o.optString("app_id");
            // Falls back to app_id, e.g. {"app_id":"a1"} gives base_app_id "a1".
            base_app_id = o.optString("base_app_id", app_id);
            enter_code = o.optString("enter_code");
            app_type = o.optString("app_type");
            app_name = o.optString("app_name");
            app_version = o.optString("app_version");
            app_install_url = o.optString("install_url");
            app_load_url = o.optString("load_url");
            app_packagename = o.optString("packagename");
            app_transact_key = o.optString("transact_key");
            app_logo_url = o.optString("app_logo");
            install_status = o.optString("install_status", "1");
            price = o.optString("price");
            token = o.optString("token");
            tokenName = o.optString("token_name", "token");
            groupId = o.optString("group_id");
            categoryId = o.optString("app_class1_code");
            app_class2_code = o.optString("app_class2_code");
            app_class2_name = o.optString("app_class2_name");
            app_class2_priority = o.optInt("app_class2_priority");
            param = o.optString("comm_param");
            is_set = o.optString("is_set");
        } catch (Exception e) {
            com.ralreno.core.util.Log.logException(e);
        }
    }

    /**
     * The constant is compared first, so a null app_type gives false rather than throwing; the
     * match is exact and case-sensitive.
     */
    public boolean isWeb() {
        return "web".equals(app_type);
    }

    public boolean isWeex() {
        return "weex".equals(app_type);
    }

    public boolean isNative() {
        return "native".equals(app_type);
    }

    public boolean isPlugin() {
        return "plugin".equals(app_type);
    }

    public boolean isSet() {
        return "1".equals(is_set);
    }

    /** The app's own parameters (comm_param) as JSON, or null. */
    public JSONObject getParam() {
        try {
            // A new object is parsed on each call; an empty or malformed param throws and gives
            // null.
            return new JSONObject(param);
        } catch (Exception e) {
            return null;
        }
    }

    /** Hands the app's own parameters to the started app as extras. */
    public void putCustJsonParamInIntentExtra(Intent intent) {
        JSONObject o = getParam();
        if (o == null) {
            return;
        }
        for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Every value goes in as a string through optString, so numbers and nested objects
            // become their text form, and an existing extra with the same key is replaced.
            intent.putExtra(key, o.optString(key));
        }
    }
}
