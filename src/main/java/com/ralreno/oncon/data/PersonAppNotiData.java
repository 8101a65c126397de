/*
 * Turns one notice text into a badge record for an app; parse chooses between a JSON count and a
 * plain time string.
 */
package com.ralreno.oncon.data;

import org.json.JSONObject;

/** An app's badge: how many updates the user has not opened yet. */
public class PersonAppNotiData {
    public String app_id = "", upd_time = "";
    public int num;

    /**
     * A notice about the app: {"num":n} gives the count; any other text is the update's time, and
     * the count is then unknown (-1).
     */
    public static PersonAppNotiData parse(String appId, String content) {
        PersonAppNotiData data = new PersonAppNotiData();
        data.app_id = appId;
        try {
            // Valid JSON without "num" also gives -1, but upd_time then stays empty, e.g.
            // {"num":3} gives 3 and {} gives -1; only text that does not parse is kept as
            // upd_time.
            data.num = new JSONObject(content).optInt("num", -1);
        } catch (Exception e) {
            data.num = -1;
            data.upd_time = content;
        }
        return data;
    }
}
