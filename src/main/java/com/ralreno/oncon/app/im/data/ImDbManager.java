package com.ralreno.oncon.app.im.data;

import com.ralreno.oncon.application.MyApplication;

import java.util.List;

import unnamed.ApiResponse;
import unnamed.GroupMember;
import unnamed.GroupService;

/**
 * Loads the chat data the screens show on demand: a group's members.
 */
public class ImDbManager {

    private static final ImDbManager instance = new ImDbManager();
    private final GroupHelper groupHelper = new GroupHelper();

    public static ImDbManager getInstance() {
        return instance;
    }

    public GroupHelper getGroupHelper() {
        return groupHelper;
    }

    public static class GroupHelper {

        /** Fills the group's members from the backend; synchronous. */
        public void loadMembers(String groupId) {
            GroupEntity group = ImDataManager.getInstance().getGroup(groupId);
            ApiResponse response = new GroupService(MyApplication.getInstance()).queryMembers(groupId);
            if (group != null && response.isSuccess()) {
                group.members.clear();
                group.members.addAll((List<GroupMember>) response.getData());
            }
        }
    }
}
