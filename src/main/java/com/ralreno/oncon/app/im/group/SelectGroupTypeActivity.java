package com.ralreno.oncon.app.im.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.GroupManager2;

/**
 * Picks the type of a new group from the server's top group types; the picked type, with its
 * detail, goes back to the screen that asked or on to CreateGroupActivity.
 */
public class SelectGroupTypeActivity extends BaseActivity implements GroupManager2.GroupTypesListener,
        GroupManager2.TypeDetailListener {

    private GroupManager2 manager;
    private ArrayList<GroupType> types = new ArrayList<>();
    private GroupInfo selected;
    private ListView typeList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_group_type);
        manager = new GroupManager2(this);
        typeList = (ListView) findViewById(R.id.group_type_list);
        typeList.setOnItemClickListener((parent, view, position, id) -> {
            selected = new GroupInfo();
            selected.typeCode = types.get(position).typeCode;
            selected.name = types.get(position).name;
            manager.queryGroupTypeDetail(selected, this);
        });
        manager.queryGroupTypes("", this);
    }

    @Override
    public void onTypesLoaded(ArrayList<GroupType> groupTypes, boolean result) {
        if (groupTypes != null) {
            types = groupTypes;
        }
        List<String> names = new ArrayList<>();
        for (GroupType type : types) {
            names.add(type.name);
        }
        typeList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void onResult(boolean result) {
        if (!result) {
            return;
        }
        Intent data = new Intent().putExtra(GroupManager2.CREATE_GROUP_TYPE, selected);
        if (getCallingActivity() != null) {
            setResult(RESULT_OK, data);
        } else {
            startActivity(data.setClass(this, CreateGroupActivity.class));
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.common_title_TV_left) {
            finish();
        }
    }
}
