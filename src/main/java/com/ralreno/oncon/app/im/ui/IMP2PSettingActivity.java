package com.ralreno.oncon.app.im.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.app.im.data.ImDataManager;

/** A chat's settings (onconid): a one-to-one chat's mute switch, or the group's settings. */
public class IMP2PSettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String id = getIntent().getStringExtra("onconid");
        if (ImDataManager.getInstance().getGroup(id) != null) {
            // a group chat's settings are the group's
            startActivity(new Intent(this, IMGroupSettingActivity.class).putExtra("data", id));
            finish();
            return;
        }
        CheckBox mute = new CheckBox(this);
        mute.setId(R.id.im_setting_mute);
        mute.setText(R.string.app_im_mute);
        mute.setChecked(ImDataManager.getInstance().isMessageMuted(id));
        mute.setOnCheckedChangeListener((b, checked) -> ImDataManager.getInstance().setMessageMuted(id, checked));
        setContentView(mute);
    }
}
