package com.ralreno.oncon.app.sip.ui;

import android.content.Context;

/** Starts SIP calls and conferences; the SIP area brings the calls. */
public class SipCallManager {

    public SipCallManager(Context context) {
    }

    public void startConference(String name, String id, String type) {
    }

    public void startCall(String name, String mobile) {
    }
}
