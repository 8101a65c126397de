package com.ralreno.oncon.app.im.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.ContactDetailActivity;
import com.ralreno.oncon.app.im.data.ImDataManager;
import com.ralreno.oncon.data.MemberData;

import java.util.List;

import unnamed.AccountSession;
import unnamed.MemberDao;

/** A chat's settings (onconid): a one-to-one chat's mute switch and its contact's detail, or the group's settings. */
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
        TextView detail = new TextView(this);
        detail.setId(R.id.im_setting_detail);
        detail.setText(R.string.contact_detail);
        detail.setOnClickListener(v -> {
            List<MemberData> members = new MemberDao(AccountSession.getInstance().getUsername()).findByMobile(id);
            MemberData member = members.isEmpty() ? new MemberData() : members.get(0);
            member.mobile = id;
            startActivity(new Intent(this, ContactDetailActivity.class).putExtra("memberToDetail", member));
        });
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.addView(mute);
        page.addView(detail);
        setContentView(page);
    }
}
