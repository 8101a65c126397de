// Stand-in for Linphone's org.linphone.core.Core (the SIP engine, a native library no registry
// serves): keeps the calls placed, with no network or audio behind them.
package org.linphone.core;

import java.util.ArrayList;

public class Core {

    private final ArrayList<Call> calls = new ArrayList<>();
    private final ArrayList<CoreListenerStub> listeners = new ArrayList<>();
    private boolean started;

    public void start() {
        started = true;
    }

    /** Places a call to the SIP address; null when the core is not started. */
    public synchronized Call invite(String url) {
        if (!started) {
            return null;
        }
        Call call = new Call(url, Call.Dir.Outgoing);
        calls.add(call);
        changed(call, Call.State.OutgoingInit);
        return call;
    }

    public synchronized Call[] getCalls() {
        return calls.toArray(new Call[0]);
    }

    /** A call from the SIP address rings here. */
    public synchronized Call receive(String url) {
        Call call = new Call(url, Call.Dir.Incoming);
        calls.add(call);
        changed(call, Call.State.IncomingReceived);
        return call;
    }

    /** Hangs the call up; it leaves the core's calls. */
    public synchronized void terminate(Call call) {
        calls.remove(call);
        changed(call, Call.State.Released);
    }

    private void changed(Call call, Call.State state) {
        call.state = state;
        for (CoreListenerStub l : new ArrayList<>(listeners)) {
            // Listeners are told at once inside invite, receive or terminate, unlike Linphone,
            // which reports call state changes from its iterate loop.
            l.onCallStateChanged(this, call, state, "");
        }
    }

    public synchronized void addListener(CoreListenerStub listener) {
        listeners.add(listener);
    }

    public synchronized void removeListener(CoreListenerStub listener) {
        listeners.remove(listener);
    }
}
