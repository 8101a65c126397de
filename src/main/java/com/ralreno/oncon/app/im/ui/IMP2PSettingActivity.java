package com.ralreno.oncon.app.im.ui;

import android.os.Bundle;
import android.widget.CheckBox;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.app.im.data.ImDataManager;

/** A one-to-one chat's settings (onconid): mute its messages. */
public class IMP2PSettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String id = getIntent().getStringExtra("onconid");
        CheckBox mute = new CheckBox(this);
        mute.setId(R.id.im_setting_mute);
        mute.setText(R.string.app_im_mute);
        mute.setChecked(ImDataManager.getInstance().isMessageMuted(id));
        mute.setOnCheckedChangeListener((b, checked) -> ImDataManager.getInstance().setMessageMuted(id, checked));
        setContentView(mute);
    }
}
