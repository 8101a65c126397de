/*
 * Each change method calls GroupService first and touches local state only when the response
 * succeeds. create stores the new id and registers the group with ImDataManager. addMembers adds
 * local members, setMemberRole updates admins and the member's role, and exit drops the group.
 * GroupManager is then told to join rooms, send invites or leave the room. The response is always
 * returned to the caller.
 */
package com.ralreno.oncon.app.im.data;

import android.text.TextUtils;

import com.ralreno.oncon.application.MyApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.AccountSession;
import unnamed.ApiResponse;
import unnamed.GroupManager;
import unnamed.GroupManager2;
import unnamed.GroupMember;
import unnamed.GroupService;

/**
 * A chat group as the backend keeps it: id, name, type and enterprise, circle-space address, its
 * admins and members (by mobile) and join permission (inRight, 2 open). Its changes are made on
 * the backend and then here.
 */
public class GroupEntity {
    public String id;
    public String name;
    public String type;
    public String enterCode = "";
    public String circleUrl = "";
    public int inRight;
    /**
     * Copy-on-write lists, so readers can iterate while another thread adds or removes entries.
     */
    public final List<String> admins = new CopyOnWriteArrayList<>();
    /** Filled by ImDbManager's group helper; empty until then. */
    public final List<GroupMember> members = new CopyOnWriteArrayList<>();

    private GroupService service() {
        return new GroupService(MyApplication.getInstance());
    }

    /** Creates the group with the user as its admin, and adds it to the user's groups. */
    public ApiResponse create() {
        ApiResponse result = service().createGroup(this);
        if (result.isSuccess()) {
            // The response's result is the new id. It is set before addGroup so that lookups by id
            // find the group.
            id = (String) result.getResult();
            // The creator's mobile becomes the first admin.
            admins.add(AccountSession.getInstance().getMobile());
            ImDataManager.getInstance().addGroup(this);
            GroupManager.getInstance().joinRooms();
        }
        return result;
    }

    /** Adds the members, by mobile with their enterprise codes. */
    public ApiResponse addMembers(ArrayList<String> phones, ArrayList<String> codes) {
        ApiResponse result = service().addMembers(id, phones, codes);
        if (result.isSuccess()) {
            // Local members get only a mobile and the plain member role. The enterprise codes go
            // only to the backend.
            for (String phone : phones) {
                GroupMember member = new GroupMember();
                member.mobile = phone;
                member.role = GroupManager2.MEMBER_ROLE;
                members.add(member);
            }
            GroupManager.getInstance().invite(id, phones);
        }
        return result;
    }

    /** Makes the member an admin (owner role) or a plain member; 0 when done. */
    public int setMemberRole(String userId, String role) {
        if (!service().setMemberRole(id, userId, role).isSuccess()) {
            // 1 means the backend refused, and nothing local changes.
            return 1;
        }
        // Removing first and re-adding only for the owner role keeps at most one admin entry per
        // user. Promoting twice still lists the user once, and demoting removes the entry.
        admins.remove(userId);
        if (GroupManager2.OWNER_ROLE.equals(role)) {
            admins.add(userId);
        }
        GroupMember member = getMember(userId);
        if (member != null) {
            member.role = role;
        }
        return 0;
    }

    /** The user leaves the group. */
    public ApiResponse exit() {
        ApiResponse result = service().exitGroup(id);
        // The room is left and the group removed from the shared list only after the backend
        // accepts.
        if (result.isSuccess()) {
            GroupManager.getInstance().leaveRoom(id);
            ImDataManager.getInstance().removeGroup(id);
        }
        return result;
    }

    /** An admin leaves the group. */
    public ApiResponse adminExit(String groupId, String userId) {
        return exit();
    }

    public GroupMember getMember(String userId) {
        for (GroupMember member : members) {
            // Matches by mobile, and TextUtils.equals also lets a null id match a null mobile. The
            // first match wins, and no match gives null.
            if (TextUtils.equals(userId, member.mobile)) {
                return member;
            }
        }
        return null;
    }
}
