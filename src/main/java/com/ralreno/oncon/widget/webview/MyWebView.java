/*
 * Wraps a WebViewUI in a FrameLayout so that a layout can place it. The inner view is built in
 * code with no attributes, added as the only child, and reached through the public field.
 */
package com.ralreno.oncon.widget.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.ralreno.oncon.widget.WebViewUI;

/** A frame holding the app's web view. */
public class MyWebView extends FrameLayout {

    public WebViewUI webView;

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new WebViewUI(context, null);
        addView(webView);
    }
}
