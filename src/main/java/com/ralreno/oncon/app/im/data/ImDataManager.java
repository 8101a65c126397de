package com.ralreno.oncon.app.im.data;

import android.text.TextUtils;

import com.ralreno.oncon.app.im.group.GroupInfo;
import com.ralreno.oncon.application.MyApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.ApiResponse;
import unnamed.GroupDetailCache;
import unnamed.GroupService;

/**
 * The chat side's shared data: the user's groups and the group types.
 */
public class ImDataManager {

    private static final ImDataManager instance = new ImDataManager();

    /** The user's groups; null until they are loaded. */
    public volatile List<GroupEntity> groups;

    private List<GroupInfo> groupTypes = new ArrayList<>();

    public static ImDataManager getInstance() {
        return instance;
    }

    public static boolean isInitialized() {
        return instance != null;
    }

    /** Reads the conversations again from the local store. */
    public static void reloadConversations() {
    }

    /** The contacts' names and details. */
    public GroupDetailCache getContactController() {
        return GroupDetailCache.getInstance(MyApplication.getInstance());
    }

    /** Loads the user's groups from the backend; they stay as they were when that fails. */
    public void reloadGroups() {
        ApiResponse response = new GroupService(MyApplication.getInstance()).queryGroups();
        if (response.isSuccess()) {
            groups = new CopyOnWriteArrayList<>((List<GroupEntity>) response.getData());
        }
    }

    /** The group chat with the id, or null for a one-to-one chat. */
    public GroupEntity getGroup(String id) {
        List<GroupEntity> list = groups;
        for (int i = 0; list != null && i < list.size(); i++) {
            if (TextUtils.equals(id, list.get(i).id)) {
                return list.get(i);
            }
        }
        return null;
    }

    void addGroup(GroupEntity group) {
        if (groups == null) {
            groups = new CopyOnWriteArrayList<>();
        }
        groups.add(group);
    }

    void removeGroup(String id) {
        if (groups != null) {
            groups.remove(getGroup(id));
        }
    }

    public void setGroupTypes(List<GroupInfo> list) {
        groupTypes = list;
    }
}
