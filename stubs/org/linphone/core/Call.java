// Stand-in for Linphone's org.linphone.core.Call (the SIP engine, a native library no registry
// serves): one call placed, by the address it went to.
package org.linphone.core;

public class Call {

    private final String remoteAddress;

    Call(String remoteAddress) {
        this.remoteAddress = remoteAddress;
    }

    public String getRemoteAddressAsString() {
        return remoteAddress;
    }
}
