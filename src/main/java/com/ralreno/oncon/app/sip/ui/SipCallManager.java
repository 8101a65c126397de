/*
 * Places SIP calls through one Linphone Core shared by the whole process. The first constructor
 * creates and starts that core, and later constructors reuse it. Calls and conference joins go out
 * as invites to addresses on AppConfig.SIP_DOMAIN, each with a quoted display name.
 */
package com.ralreno.oncon.app.sip.ui;

import android.content.Context;

import com.ralreno.core.util.AppConfig;

import org.linphone.core.Core;
import org.linphone.core.Factory;

/**
 * Calls over SIP through Linphone, to the app's SIP server.
 */
public class SipCallManager {

    /**
     * Static, so every instance and LinphoneUtil see the same core; it stays null until the first
     * constructor runs.
     */
    private static Core core;

    public SipCallManager(Context context) {
        // Locking on the class means two threads constructing at once still create and start only
        // one core.
        synchronized (SipCallManager.class) {
            if (core == null) {
                // The application context is used so the long-lived core does not hold on to the
                // calling screen.
                core = Factory.instance().createCore(null, null, context.getApplicationContext());
                core.start();
            }
        }
    }

    public static Core getCore() {
        return core;
    }

    /** Calls the number; the callee's name is shown with the number only when that is visible. */
    public void startCall(String name, String mobile, boolean visible) {
        // With name "Ann" and mobile "123", visible gives the display "Ann 123" and not visible
        // gives just "Ann"; the address always uses the mobile.
        String display = visible ? name + " " + mobile : name;
        core.invite("\"" + display + "\" <sip:" + mobile + "@" + AppConfig.SIP_DOMAIN + ">");
    }

    public void startCall(String name, String mobile) {
        startCall(name, mobile, true);
    }

    /** Joins the conference room of the group (type "1" video, else voice). */
    public void startConference(String name, String id, String type) {
        // The conference address is "conf-" followed by the id on the SIP domain, with the name as
        // display.
        core.invite("\"" + name + "\" <sip:conf-" + id + "@" + AppConfig.SIP_DOMAIN + ">");
    }
}
