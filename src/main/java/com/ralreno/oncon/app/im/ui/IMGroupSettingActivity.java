package com.ralreno.oncon.app.im.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.app.im.data.GroupEntity;
import com.ralreno.oncon.app.im.data.ImDataManager;
import com.ralreno.oncon.app.im.data.ImDbManager;
import com.ralreno.oncon.app.im.group.CreateGroupActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.GroupManager2;
import unnamed.GroupMember;

/**
 * A group chat's settings, opened with the group's id in "data": its members (a tap chats with
 * one, a long tap makes an admin one or takes the role back), join permission, QR code (saved as
 * an image), adding members, the circle space, the video conference host and leaving the group.
 */
public class IMGroupSettingActivity extends BaseActivity implements GroupManager2.AdminRoleListener,
        GroupManager2.InRightListener, GroupManager2.QrCodeListener, GroupManager2.SaveImageListener {

    private GroupManager2 manager;
    private GroupEntity group;
    private ListView memberList;
    private CheckBox inRightBox;
    private TextView qrCodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_group_setting);
        manager = new GroupManager2(this);
        group = ImDataManager.getInstance().getGroup(getIntent().getStringExtra("data"));
        ((TextView) findViewById(R.id.group_setting_name)).setText(group.name);
        memberList = (ListView) findViewById(R.id.group_member_list);
        inRightBox = (CheckBox) findViewById(R.id.group_inright_CB);
        qrCodeView = (TextView) findViewById(R.id.group_qrcode_TV);
        memberList.setOnItemClickListener((parent, view, position, id) ->
                manager.enterGroupChat(this, group.members.get(position).mobile, group.id));
        memberList.setOnItemLongClickListener((parent, view, position, id) -> {
            manager.changeAdminRole(group, group.members.get(position).mobile, this);
            return true;
        });
        manager.refreshInRight(group, this);
        manager.queryQrCode(group.id, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        new Thread(() -> {
            ImDbManager.getInstance().getGroupHelper().loadMembers(group.id);
            // the user's groups may have been loaded again meanwhile: show the one now known
            GroupEntity latest = ImDataManager.getInstance().getGroup(group.id);
            if (latest != null) {
                group = latest;
            }
            runOnUiThread(this::showMembers);
        }).start();
    }

    private void showMembers() {
        List<String> items = new ArrayList<>();
        for (GroupMember m : group.members) {
            String name = TextUtils.isEmpty(m.nickName) ? ImDataManager.getInstance().getContactController().getShortName(m.mobile) : m.nickName;
            items.add(group.admins.contains(m.mobile) ? getString(R.string.group_member_admin, name) : name);
        }
        memberList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.common_title_TV_left) {
            finish();
        } else if (id == R.id.group_inright_CB) {
            manager.setInRight(group, inRightBox.isChecked() ? 2 : 1, this);
        } else if (id == R.id.group_qrcode_save_BTN) {
            manager.saveQrCodeImage(qrCodeView, group.id, this);
        } else if (id == R.id.group_add_member_BTN) {
            startActivity(new Intent(this, CreateGroupActivity.class).putExtra("data", group.id));
        } else if (id == R.id.group_circle_BTN) {
            manager.openCircleSpace(group.id);
        } else if (id == R.id.group_host_BTN) {
            startActivity(new Intent(this, IMGroupHostSetActivity.class).putExtra("data", group.id));
        } else if (id == R.id.group_exit_BTN) {
            manager.exitGroup(group);
        }
    }

    @Override
    public void onAdminChanged(String userId, String role, boolean result) {
        showMembers();
    }

    @Override
    public void onInRightResult(String groupId, int result) {
        inRightBox.setChecked(result == 2);
    }

    @Override
    public void onInRightPreview(String groupId, int result) {
        runOnUiThread(() -> inRightBox.setChecked(result == 2));
    }

    @Override
    public void onQrCode(String groupId, String qrCode) {
        runOnUiThread(() -> qrCodeView.setText(qrCode));
    }

    @Override
    public void onSaved(String file) {
        if (file == null) {
            toastToMessage(getString(R.string.group_qrcode_save) + getString(R.string.fail));
        } else {
            GroupManager2.makeQrCodeToast(this, R.string.group_qrcode_saved).show();
        }
    }
}
