/*
 * Sends an MMS on a new thread through a BaseApi request that carries the session's username, the
 * shared HistoryLoader.ACCOUNT_KEY and the message fields. The outcome is reported on the hosting
 * activity: a toast and finish on success, and a message otherwise.
 */
package com.ralreno.mas.activity;

import android.app.Activity;

import com.ralreno.oncon.R;

import org.json.JSONObject;

import unnamed.AccountSession;
import unnamed.ApiResponse;
import unnamed.BaseApi;
import unnamed.BaseController;
import unnamed.BlackListRequest;

/**
 * Sends the previewed MMS through the MAS service.
 */
public class MMSPreviewController extends BaseController {

    public MMSPreviewController(Activity activity) {
        super(activity);
    }

    /**
     * Sends an MMS to the comma-separated mobiles, image being the picture in Base64 or "". On
     * success the preview closes.
     */
    public void sendMms(final AccountSession session, final String mobiles, final String title,
                        final String content, final String image, boolean showProgress) {
        // With showProgress false no dialog is shown, but hideLoading still runs after the
        // request.
        if (showProgress) {
            showLoading(R.string.wait, false);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Starts as a fresh ApiResponse, so an exception still leaves a response with
                // status "-1" to report.
                ApiResponse response = new ApiResponse();
                try {
                    BaseApi api = new BaseApi(context);
                    JSONObject json = api.createRequest("1.0", "mas_send_mms");
                    json.put("account", session.getUsername());
                    json.put("account_key", HistoryLoader.ACCOUNT_KEY);
                    json.put("mobiles", mobiles);
                    json.put("title", title);
                    json.put("content", content);
                    json.put("image", image);
                    response = api.request(BlackListRequest.SERVER, "mas_send_mms", "1.0", json);
                } catch (Exception e) {
                    response.setStatus("-1");
                }
                // The dialog is hidden before the outcome is reported, on success and failure
                // alike.
                hideLoading();
                if (response.isSuccess()) {
                    showToast(R.string.mas_send_success);
                    // The cast requires context to be an Activity. finish is posted to its UI
                    // thread because this code runs on the worker thread.
                    final Activity activity = (Activity) context;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.finish();
                        }
                    });
                } else {
                    // The server's message wins; an empty one falls back to mas_send_fail.
                    showMessage(response.getMessage().length() > 0 ? response.getMessage()
                            : context.getString(R.string.mas_send_fail));
                }
            }
        }).start();
    }
}
