/*
 * Builds and sends MAS requests through the BaseApi helpers. loadAccountKey fills the static
 * ACCOUNT_KEY, which load and MMSPreviewController both send, so the key has to be loaded before
 * history or a send can use it; MMSActivity loads it on a background thread. load turns the
 * reply's data into a HistoryResult of HistoryItem rows inside a HistoryResponse. Every local
 * failure uses status "-1".
 */
package com.ralreno.mas.activity;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import unnamed.ApiResponse;
import unnamed.BaseApi;
import unnamed.BlackListRequest;
import unnamed.HistoryItem;
import unnamed.HistoryResult;

/**
 * Requests of the MAS (SMS/MMS sending) service: the account's service key and the history of sent
 * messages between two dates, by page.
 */
public class HistoryLoader extends BaseApi {

    /** The account's key for the MAS service; empty while the account is not registered for it. */
    public static String ACCOUNT_KEY = "";

    /**
     * Volatile, so a cancel made on one thread is seen by a load running on another.
     */
    private volatile boolean cancelled;

    public HistoryLoader(Context context) {
        super(context);
    }

    /** Asks the service for the account's key and keeps it in ACCOUNT_KEY. */
    public void loadAccountKey() {
        try {
            ApiResponse response = request(BlackListRequest.SERVER, "mas_account", "1.0", createRequest("1.0", "mas_account"));
            if (response.isSuccess()) {
                // A failure reply keeps the previous key; only an exception clears it to "".
                ACCOUNT_KEY = ((JSONObject) response.getData()).optString("account_key");
            }
        } catch (Exception e) {
            ACCOUNT_KEY = "";
        }
    }

    /** The page pageIndex (from 0) of the messages sent from start to end (yyyy-MM-dd). */
    public HistoryResponse load(String start, String end, String pageIndex) {
        HistoryResponse response = new HistoryResponse();
        // Checked only before the request: a cancel during a request does not stop it, and that
        // reply is still parsed and returned.
        if (cancelled) {
            response.setStatus("-1");
            return response;
        }
        try {
            JSONObject json = createRequest("1.0", "mas_history");
            json.put("account_key", ACCOUNT_KEY);
            json.put("start_date", start);
            json.put("end_date", end);
            json.put("page_index", pageIndex);
            ApiResponse reply = request(BlackListRequest.SERVER, "mas_history", "1.0", json);
            // Status and message are copied from every reply, so callers see the server's status
            // even when no data is parsed.
            response.setStatus(reply.getStatus());
            response.setMessage(reply.getMessage());
            if (reply.isSuccess()) {
                JSONObject data = (JSONObject) reply.getData();
                HistoryResult result = new HistoryResult();
                // page_size and total stay strings; optString gives "" for absent fields.
                result.pageSize = data.optString("page_size");
                result.total = data.optString("total");
                JSONArray rows = data.optJSONArray("items");
                // items is assigned only when rows exist; otherwise it keeps whatever
                // HistoryResult starts with.
                if (rows != null && rows.length() > 0) {
                    result.items = new ArrayList<HistoryItem>();
                    for (int i = 0; i < rows.length(); i++) {
                        JSONObject row = rows.getJSONObject(i);
                        HistoryItem item = new HistoryItem();
                        item.type = row.optString("type");
                        item.mobiles = row.optString("mobiles");
                        item.title = row.optString("title");
                        item.content = row.optString("content");
                        item.time = row.optString("time");
                        result.items.add(item);
                    }
                }
                response.setData(result);
            }
        } catch (Exception e) {
            // A JSON error or a failed request gives status "-1", the same as a cancelled load;
            // the message may already hold the reply's text.
            response.setStatus("-1");
        }
        return response;
    }

    /** Stops further loads; the screen calls it when it goes. */
    public void cancel() {
        cancelled = true;
    }
}
