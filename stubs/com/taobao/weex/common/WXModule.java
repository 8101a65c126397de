package com.taobao.weex.common;

import com.taobao.weex.WXSDKInstance;

/**
 * Stand-in for the Weex engine's module base class (the engine is a native library no registry
 * serves): a module the page's script calls; the engine sets the page it belongs to.
 */
public class WXModule {

    public WXSDKInstance mWXSDKInstance;
}
