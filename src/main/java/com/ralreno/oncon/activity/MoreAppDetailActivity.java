package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.PersonAppData;

import unnamed.AppController;

/**
 * An app's detail (extra data, the PersonAppData): its name and the install button, which shows
 * the price, install, open, upgrade or download.
 */
public class MoreAppDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_app_detail);
        PersonAppData app = (PersonAppData) getIntent().getSerializableExtra("data");
        ((TextView) findViewById(R.id.app_detail_name)).setText(app.app_name);
        new AppController(this).setInstallButtonState(app, (Button) findViewById(R.id.app_detail_install), true);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.common_title_TV_left) {
            finish();
        }
    }
}
