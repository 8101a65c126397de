/*
 * Hosts one WeexBaseFragment. From the start intent's url and app_id extras, it either renders the
 * url directly or hands the fragment to AppController to open that app's page.
 */
package com.ralreno.oncon.weex;

import android.os.Bundle;
import android.text.TextUtils;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;

import unnamed.AppController;

/**
 * Shows a Weex page in a WeexBaseFragment (extras url, app_id). An app's page is opened through
 * AppController, which downloads the app's package first when needed.
 */
public class WeexActivity extends BaseActivity {

    public WeexBaseFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weex);
        fragment = new WeexBaseFragment();
        // commitNow attaches the fragment synchronously, so the fragment has its activity before
        // load or AppController uses it below.
        getFragmentManager().beginTransaction().add(R.id.weex_content, fragment).commitNow();
        String url = getIntent().getStringExtra("url");
        String appId = getIntent().getStringExtra("app_id");
        // A missing or empty app_id, which WeexSDK sends for plain url pages, means a direct load
        // of the url.
        if (TextUtils.isEmpty(appId)) {
            fragment.load(url);
        } else {
            new AppController(this).openWeexAppInFragment(this, fragment, appId, url);
        }
    }
}
