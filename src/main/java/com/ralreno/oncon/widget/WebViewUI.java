/*
 * A WebView subclass that enables JavaScript and exposes one JsApi object to pages, whose getAppId
 * returns whatever mAppId the owner sets through getJsapi.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.sdk.WebView;

/**
 * The app's web view (Tencent X5, which falls back to the system web view where its core is not
 * installed), with the JS bridge pages call as "jsapi".
 */
public class WebViewUI extends WebView {

    /** The bridge; it knows which app the page belongs to. */
    public static class JsApi {
        public String mAppId = "";

        /**
         * Only methods with this annotation can be called from page scripts.
         */
        @JavascriptInterface
        public String getAppId() {
            return mAppId;
        }
    }

    private final JsApi jsapi = new JsApi();

    public WebViewUI(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        // Registered in the constructor, so the bridge exists before any page loads.
        addJavascriptInterface(jsapi, "jsapi");
    }

    public JsApi getJsapi() {
        return jsapi;
    }
}
