// Stand-in for Linphone's org.linphone.core.CoreListenerStub (the SIP engine, a native library no
// registry serves): told when a call's state changes.
package org.linphone.core;

public class CoreListenerStub {

    public void onCallStateChanged(Core core, Call call, Call.State state, String message) {
    }
}
