/*
 * Builds account requests on BaseRequest. unregister sends the action "unregister" with the mobile
 * and the password, each passed after its field name, and returns the response as given.
 */
package com.ralreno.oncon.app.account;

import android.content.Context;

import unnamed.ApiResponse;
import unnamed.BaseRequest;

/**
 * Requests that manage the account itself.
 */
public class AccountManageApi extends BaseRequest {

    public AccountManageApi(Context context) {
        super(context, false, null);
    }

    /** Deletes the account; the password confirms it. */
    public ApiResponse unregister(String mobile, String password) {
        return send("unregister", "mobile", mobile, "password", password);
    }
}
