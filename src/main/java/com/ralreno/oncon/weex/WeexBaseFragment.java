/*
 * Keeps one container view that outlives view recreation. load makes a new WXSDKInstance each time
 * and puts its rendered view in the container in place of the previous page.
 */
package com.ralreno.oncon.weex;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.taobao.weex.WXSDKInstance;

/** A fragment that renders a Weex page (load) with the Weex engine. */
public class WeexBaseFragment extends Fragment {

    private FrameLayout container;
    public WXSDKInstance instance;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // The container is reused, so a page loaded before onCreateView is already in the view
        // this returns.
        if (container == null) {
            container = new FrameLayout(getActivity());
        }
        return container;
    }

    public void load(String url) {
        // The previous instance is replaced on every load and is not kept.
        instance = new WXSDKInstance(getActivity());
        // A page opened by url loads while the activity is created, before the fragment's view.
        if (container == null) {
            container = new FrameLayout(getActivity());
        }
        // Cleared first so that each load shows only the newest page.
        container.removeAllViews();
        container.addView(instance.renderByUrl(url));
    }
}
