// Stand-in for Linphone's org.linphone.core.Call (the SIP engine, a native library no registry
// serves): one call, by the address at the other end, its direction and state.
package org.linphone.core;

public class Call {

    public enum State {
        Idle, IncomingReceived, OutgoingInit, Connected, Released
    }

    public enum Dir {
        Incoming, Outgoing
    }

    /** The call's log entry: the address it went to. */
    public class CallLog {
        public Address getToAddress() {
            // Gives the remote end even for an incoming call, unlike Linphone, where an incoming
            // call's to-address is the local one.
            return new Address();
        }
    }

    /** The other end's SIP address. */
    public class Address {
        public String getUsername() {
            String s = remoteAddress.substring(remoteAddress.indexOf("sip:") + 4);
            return s.substring(0, s.indexOf('@'));
        }
    }

    private final String remoteAddress;
    private final Dir dir;
    State state = State.Idle;

    Call(String remoteAddress, Dir dir) {
        this.remoteAddress = remoteAddress;
        this.dir = dir;
    }

    public String getRemoteAddressAsString() {
        return remoteAddress;
    }

    public CallLog getCallLog() {
        return new CallLog();
    }

    public State getState() {
        return state;
    }

    public Dir getDir() {
        return dir;
    }
}
