/*
 * Static access to SipCallManager's shared core. getCore and getCallsCount throw
 * IllegalStateException until some SipCallManager has been built. By contrast, adding or removing
 * a listener before then silently does nothing.
 */
package com.ralreno.oncon.app.sip.util;

import com.ralreno.oncon.app.sip.ui.SipCallManager;

import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;

/** The SIP engine of the app (SipCallManager's core). */
public class LinphoneUtil {

    /** Throws when SIP has not started. */
    public static Core getCore() {
        Core core = SipCallManager.getCore();
        if (core == null) {
            throw new IllegalStateException("SIP is not started");
        }
        return core;
    }

    public static int getCallsCount() {
        // Counts the calls the core currently holds; it throws like getCore when SIP has not
        // started.
        return getCore().getCalls().length;
    }

    public static void addListener(CoreListenerStub listener) {
        // A listener added while no core exists is dropped, not queued for later.
        if (SipCallManager.getCore() != null) {
            SipCallManager.getCore().addListener(listener);
        }
    }

    public static void removeListener(CoreListenerStub listener) {
        if (SipCallManager.getCore() != null) {
            SipCallManager.getCore().removeListener(listener);
        }
    }
}
