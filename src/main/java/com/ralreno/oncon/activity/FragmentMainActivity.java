package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.KeyEvent;

import com.ralreno.mas.activity.MMSActivity;
import com.ralreno.oncon.R;
import com.ralreno.oncon.app.im.contact.ContactMsgCenterActivity2;
import com.ralreno.oncon.app.live.LiveListActivity;
import com.ralreno.oncon.application.MyApplication;

import unnamed.AccountController;
import unnamed.AccountSession;
import unnamed.GroupManager2;

/**
 * The main screen, shown after login: the host of the app's tabs. The app centre is its tab, and
 * gets the key events first.
 */
public class FragmentMainActivity extends FragmentBaseActivity {

    public AppCenterFragment appCenterFragment;
    private GroupManager2 groupManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_main);
        appCenterFragment = new AppCenterFragment();
        getFragmentManager().beginTransaction().add(R.id.main_content, appCenterFragment).commit();
        groupManager = new GroupManager2(this);
        AccountController.refreshAfterLogin(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        groupManager.showCreatePrompt();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return appCenterFragment.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, R.id.mas_mms_menu, 0, R.string.mas_mms_title);
        menu.add(0, R.id.live_list_menu, 0, R.string.live_list_title);
        menu.add(0, R.id.self_info_menu, 0, R.string.self_info);
        menu.add(0, R.id.show_tag_menu, 0, R.string.tag);
        menu.add(0, R.id.update_password_menu, 0, R.string.my_modifypwd);
        menu.add(0, R.id.create_team_menu, 0, R.string.app_team_createteam);
        menu.add(0, R.id.join_team_menu, 0, R.string.app_team_jointeam);
        menu.add(0, R.id.manage_team_menu, 0, R.string.now_manage_team);
        menu.add(0, R.id.invite_code_menu, 0, R.string.app_team_invite_code);
        menu.add(0, R.id.invite_member_menu, 0, R.string.app_team_invitemember);
        menu.add(0, R.id.unregister_menu, 0, R.string.unregister_message_confirm_1);
        menu.add(0, R.id.create_group_menu, 0, R.string.app_team_creategroup);
        menu.add(0, R.id.chats_menu, 0, R.string.app_im_chats);
        menu.add(0, R.id.black_list_menu, 0, R.string.blacklist);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.mas_mms_menu) {
            startActivity(new Intent(this, MMSActivity.class));
            return true;
        }
        if (item.getItemId() == R.id.live_list_menu) {
            startActivity(new Intent(this, LiveListActivity.class));
            return true;
        }
        if (item.getItemId() == R.id.self_info_menu) {
            startActivity(new Intent(this, SelfInfoActivity.class));
            return true;
        }
        if (item.getItemId() == R.id.show_tag_menu) {
            startActivity(new Intent(this, ShowTagActivity.class));
            return true;
        }
        if (item.getItemId() == R.id.update_password_menu) {
            AccountController.openUpdatePassword(this);
            return true;
        }
        if (item.getItemId() == R.id.create_team_menu) {
            AccountController.openCreateTeamWeb(this);
            return true;
        }
        if (item.getItemId() == R.id.join_team_menu) {
            AccountController.openJoinTeamWeb(this);
            return true;
        }
        if (item.getItemId() == R.id.manage_team_menu) {
            AccountController.openManageTeamWeb(this, MyApplication.getInstance().mPreferencesMan.getEnterCode());
            return true;
        }
        if (item.getItemId() == R.id.invite_code_menu) {
            AccountController.openInviteCodeWeb(this);
            return true;
        }
        if (item.getItemId() == R.id.invite_member_menu) {
            AccountController.openInviteMemberWeb(this, MyApplication.getInstance().mPreferencesMan.getEnterCode());
            return true;
        }
        if (item.getItemId() == R.id.unregister_menu) {
            new AccountController(this).showUnregisterDialog(AccountSession.getInstance().getCountryCode(),
                    AccountSession.getInstance().getMobile());
            return true;
        }
        if (item.getItemId() == R.id.create_group_menu) {
            startActivity(GroupManager2.selectGroupTypeIntent(this));
            return true;
        }
        if (item.getItemId() == R.id.chats_menu) {
            startActivity(new Intent(this, ContactMsgCenterActivity2.class));
            return true;
        }
        if (item.getItemId() == R.id.black_list_menu) {
            startActivity(new Intent(this, BlackListActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
