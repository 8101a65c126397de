// Stand-in for Linphone's org.linphone.core.Core (the SIP engine, a native library no registry
// serves): keeps the calls placed, with no network or audio behind them.
package org.linphone.core;

import java.util.ArrayList;

public class Core {

    private final ArrayList<Call> calls = new ArrayList<>();
    private boolean started;

    public void start() {
        started = true;
    }

    /** Places a call to the SIP address; null when the core is not started. */
    public synchronized Call invite(String url) {
        if (!started) {
            return null;
        }
        Call call = new Call(url);
        calls.add(call);
        return call;
    }

    public synchronized Call[] getCalls() {
        return calls.toArray(new Call[0]);
    }
}
