// Stand-in for Linphone's org.linphone.core.Factory (the SIP engine, a native library no registry
// serves): creates the Core the app places its SIP calls through.
package org.linphone.core;

import android.content.Context;

public class Factory {

    private static final Factory instance = new Factory();

    public static Factory instance() {
        return instance;
    }

    public Core createCore(String configPath, String factoryConfigPath, Context context) {
        // Both config paths and the context are ignored, unlike Linphone, which loads its settings
        // from them.
        return new Core();
    }
}
