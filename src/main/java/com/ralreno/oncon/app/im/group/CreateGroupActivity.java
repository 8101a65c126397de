package com.ralreno.oncon.app.im.group;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.app.im.data.GroupEntity;
import com.ralreno.oncon.app.im.data.ImDataManager;
import com.ralreno.oncon.data.MemberData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import unnamed.AccountSession;
import unnamed.ChatNavigator;
import unnamed.GroupManager2;

/**
 * Creates a group: its name, type (given in GroupManager2.CREATE_GROUP_TYPE or picked here), the
 * enterprise among the user's own, and the contacts to add; the new group's chat opens. With a
 * group's id in "data" it only adds the picked contacts to that group.
 */
public class CreateGroupActivity extends BaseActivity implements GroupManager2.CheckResultListener,
        GroupManager2.CreateGroupListener, GroupManager2.AddContactsListener {

    private GroupManager2 manager;
    private GroupEntity group;
    private boolean adding;
    private GroupInfo groupType;
    private final List<MemberData> contacts = new ArrayList<>();
    private HashMap<String, Object> selected;
    private ListView contactList;
    private Spinner enterSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_group);
        manager = new GroupManager2(this);
        group = ImDataManager.getInstance().getGroup(getIntent().getStringExtra("data"));
        adding = group != null;
        groupType = (GroupInfo) getIntent().getSerializableExtra(GroupManager2.CREATE_GROUP_TYPE);
        if (adding) {
            findViewById(R.id.create_group_fields).setVisibility(View.GONE);
            groupType = new GroupInfo();
            groupType.typeCode = group.type;
        }
        showType();

        List<String> enterCodes = new ArrayList<>();
        enterCodes.add("");
        String me = AccountSession.getInstance().getMobile();
        List<String> names = new ArrayList<>();
        for (Map.Entry<String, ArrayList<MemberData>> e : new TreeMap<>(ImDataManager.getInstance().getContactController().memberMap).entrySet()) {
            if (e.getKey().equals(me)) {
                for (MemberData m : e.getValue()) {
                    enterCodes.add(m.enter_code);
                }
            } else if (!adding || group.getMember(e.getKey()) == null) {
                contacts.add(e.getValue().get(0));
                names.add(e.getValue().get(0).name + " " + e.getKey());
            }
        }
        enterSpinner = (Spinner) findViewById(R.id.create_group_enter_SP);
        enterSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, enterCodes));
        contactList = (ListView) findViewById(R.id.create_group_contacts);
        contactList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        contactList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
    }

    private void showType() {
        ((TextView) findViewById(R.id.create_group_type_TV)).setText(groupType == null ? getString(R.string.please_choise_group_type)
                : groupType.name + "\n" + groupType.detail);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.common_title_TV_left) {
            finish();
        } else if (v.getId() == R.id.create_group_type_TV) {
            startActivityForResult(new Intent(this, SelectGroupTypeActivity.class), GroupManager2.REQUEST_CODE_GROUP_TYPE);
        } else if (v.getId() == R.id.common_title_TV_right) {
            selected = new HashMap<>();
            SparseBooleanArray checked = contactList.getCheckedItemPositions();
            for (int i = 0; i < contacts.size(); i++) {
                if (checked.get(i)) {
                    selected.put(contacts.get(i).mobile, contacts.get(i));
                }
            }
            if (!adding) {
                group = new GroupEntity();
                group.name = ((EditText) findViewById(R.id.create_group_name_ET)).getText().toString().trim();
                group.enterCode = (String) enterSpinner.getSelectedItem();
                group.type = groupType == null ? null : groupType.typeCode;
            }
            // Without a type or enterprise the manager's own checks say what is missing.
            if (adding || groupType != null && !TextUtils.isEmpty(group.enterCode)) {
                manager.checkMembers(group, selected, groupType, this);
            } else {
                manager.createGroup(group, groupType, this);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GroupManager2.REQUEST_CODE_GROUP_TYPE && resultCode == RESULT_OK) {
            groupType = (GroupInfo) data.getSerializableExtra(GroupManager2.CREATE_GROUP_TYPE);
            showType();
        }
    }

    @Override
    public void onResult(boolean success, String result) {
        if (!success) {
            toastToMessage(result);
        } else if (adding) {
            manager.addContacts(group, selected, this);
        } else {
            manager.createGroup(group, groupType, this);
        }
    }

    @Override
    public void onCreated(GroupEntity chatGroup, boolean result) {
        if (result && selected.isEmpty()) {
            onAdded(true);
        } else if (result) {
            manager.addContacts(chatGroup, selected, this);
        }
    }

    @Override
    public void onAdded(boolean result) {
        if (result) {
            if (!adding) {
                ChatNavigator.openChatWithName(this, group.id, group.name);
            }
            finish();
        }
    }
}
