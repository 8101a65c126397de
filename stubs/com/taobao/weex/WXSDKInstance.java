package com.taobao.weex;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for the Weex engine (Apache Weex), which no registry serves: it cannot run a page's
 * script, so the view it renders only names the page's bundle. Its modules are registered and
 * called through WXSDKEngine.
 */
public class WXSDKInstance {

    private final Context context;
    private String bundleUrl;
    private View containerView;

    public WXSDKInstance(Context context) {
        this.context = context;
    }

    public View renderByUrl(String url) {
        bundleUrl = url;
        // A text view naming the URL, unlike Weex, which runs the bundle's script to build the
        // page.
        TextView view = new TextView(context);
        view.setText(url);
        containerView = view;
        return view;
    }

    public Context getContext() {
        return context;
    }

    /** The view the page is rendered in. */
    public View getContainerView() {
        return containerView;
    }

    public String getBundleUrl() {
        return bundleUrl;
    }
}
