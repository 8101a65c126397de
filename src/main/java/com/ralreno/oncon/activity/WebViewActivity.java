package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.widget.WebViewUI;

import unnamed.WebUrlLauncher;

/**
 * Shows a web page (extras url, title, app_id; hideTitle "0" hides the title bar).
 */
public class WebViewActivity extends BaseActivity {

    public WebViewUI webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        webView = findViewById(R.id.webview_ui);
        TextView title = findViewById(R.id.common_title_TV_center);
        title.setText(getIntent().getStringExtra("title"));
        if ("0".equals(getIntent().getStringExtra("hideTitle"))) {
            findViewById(R.id.webview_title_bar).setVisibility(View.GONE);
        }
        String appId = getIntent().getStringExtra("app_id");
        WebUrlLauncher.loadUrlWithAppId(webView, getIntent().getStringExtra("url"), TextUtils.isEmpty(appId) ? "" : appId);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.common_title_TV_left) {
            finish();
        }
    }
}
