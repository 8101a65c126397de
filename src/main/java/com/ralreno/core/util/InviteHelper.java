package com.ralreno.core.util;

import android.content.Context;

import com.ralreno.oncon.R;

/**
 * Invites a number that has no chat account: an SMS with the invitation text.
 */
public class InviteHelper {

    private static InviteHelper instance;

    private final Context context;

    private InviteHelper(Context context) {
        this.context = context;
    }

    public static synchronized InviteHelper getInstance(Context context) {
        if (instance == null) {
            instance = new InviteHelper(context);
        }
        return instance;
    }

    public static synchronized void release() {
        instance = null;
    }

    public void invite(String mobile) {
        SmsUtil.sendSms(context, mobile, context.getString(R.string.invite_message));
    }
}
