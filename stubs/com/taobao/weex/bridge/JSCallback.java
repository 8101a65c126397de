package com.taobao.weex.bridge;

/**
 * Stand-in for the Weex engine's callback: a module hands its answer back to the page's script.
 */
public interface JSCallback {
    void invoke(Object data);
}
