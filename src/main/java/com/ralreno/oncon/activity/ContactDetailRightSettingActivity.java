package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.ralreno.oncon.app.im.data.ImDataManager;

/**
 * The settings of a chat contact (extra "mobile"): who it is.
 */
public class ContactDetailRightSettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String mobile = getIntent().getStringExtra("mobile");
        TextView text = new TextView(this);
        text.setText(ImDataManager.getInstance().getContactController().getShortName(mobile) + "\n" + mobile);
        setContentView(text);
    }
}
