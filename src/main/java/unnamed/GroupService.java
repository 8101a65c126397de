/*
 * Sends each group request through BaseApi's send with an action name and key/value pairs. On
 * success the reply object in the response is swapped for parsed results: lists of GroupInfo,
 * GroupType, GroupEntity or GroupMember, a string, an Integer or the filled GroupInfo. Failed
 * responses come back untouched, so data keeps whatever the server sent and callers must check
 * isSuccess before casting. Missing fields become empty strings or 0 through the opt getters, and
 * a missing array gives an empty list.
 */
package unnamed;

import android.content.Context;

import com.ralreno.oncon.app.im.data.GroupEntity;
import com.ralreno.oncon.app.im.group.GroupInfo;
import com.ralreno.oncon.app.im.group.GroupType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The backend's group requests: the user's groups, creating them, members and roles, join
 * permission, QR code, leaving, and the group types. Each is synchronous and parses its data.
 */
public class GroupService extends BaseApi {

    public GroupService(Context context) {
        super(context);
    }

    /** All group types; data is a List of GroupInfo. */
    public ApiResponse queryGroupTypeList() {
        ApiResponse response = send("group_type_list");
        if (response.isSuccess()) {
            ArrayList<GroupInfo> list = new ArrayList<>();
            // The "datas" array holds objects with typeCode and name; when it is absent the loop
            // never runs and data becomes an empty list.
            JSONArray datas = ((JSONObject) response.getData()).optJSONArray("datas");
            for (int i = 0; datas != null && i < datas.length(); i++) {
                GroupInfo info = new GroupInfo();
                info.typeCode = datas.optJSONObject(i).optString("typeCode");
                info.name = datas.optJSONObject(i).optString("name");
                list.add(info);
            }
            response.setData(list);
        }
        return response;
    }

    /** The types under the parent type; data is an ArrayList of GroupType. */
    public ApiResponse queryGroupTypes(String parentType) {
        // Same reply shape as the full type list, but limited to the parent type's children and
        // built as GroupType.
        ApiResponse response = send("group_type_query", "parentType", parentType);
        if (response.isSuccess()) {
            ArrayList<GroupType> list = new ArrayList<>();
            JSONArray datas = ((JSONObject) response.getData()).optJSONArray("datas");
            for (int i = 0; datas != null && i < datas.length(); i++) {
                GroupType type = new GroupType();
                type.typeCode = datas.optJSONObject(i).optString("typeCode");
                type.name = datas.optJSONObject(i).optString("name");
                list.add(type);
            }
            response.setData(list);
        }
        return response;
    }

    /** Fills the type's detail; data is the type. */
    public ApiResponse queryGroupTypeDetail(GroupInfo groupInfo) {
        ApiResponse response = send("group_type_detail", "typeCode", groupInfo.typeCode);
        if (response.isSuccess()) {
            // The caller's object is filled in place and also set as data, so the caller's own
            // reference already carries the detail.
            groupInfo.detail = ((JSONObject) response.getData()).optString("detail");
            response.setData(groupInfo);
        }
        return response;
    }

    /** The join permission; data is an Integer. */
    public ApiResponse queryInRight(String groupId) {
        ApiResponse response = send("group_inright_query", "groupId", groupId);
        if (response.isSuccess()) {
            // optInt gives 0 when "inRight" is missing, so a missing value reads as 0; setData
            // receives it boxed as an Integer.
            response.setData(((JSONObject) response.getData()).optInt("inRight"));
        }
        return response;
    }

    /**
     * Sets the join permission that queryInRight reads back; data is the reply as the server sent
     * it.
     */
    public ApiResponse updateInRight(String groupId, int inRight) {
        return send("group_inright_update", "groupId", groupId, "inRight", inRight);
    }

    /** The group's QR code; data is its text. */
    public ApiResponse queryQrCode(String groupId) {
        ApiResponse response = send("group_qrcode_query", "groupId", groupId);
        if (response.isSuccess()) {
            response.setData(((JSONObject) response.getData()).optString("qrcode"));
        }
        return response;
    }

    /** Creates the group; the result is its id. */
    public ApiResponse createGroup(GroupEntity group) {
        // The entity's type field is sent as typeCode, the same code the type queries return.
        ApiResponse response = send("group_create", "name", group.name, "typeCode", group.type, "enterCode", group.enterCode);
        if (response.isSuccess()) {
            // The new id goes into result, not data, so data still holds the reply object.
            response.setResult(((JSONObject) response.getData()).optString("groupId"));
        }
        return response;
    }

    public ApiResponse addMembers(String groupId, ArrayList<String> phones, ArrayList<String> codes) {
        // Both lists are sent as JSON arrays; nothing here checks that they match in length.
        return send("group_member_add", "groupId", groupId, "phones", new JSONArray(phones), "codes", new JSONArray(codes));
    }

    public ApiResponse setMemberRole(String groupId, String userId, String role) {
        // Sets one member's role; like exitGroup below, it returns the reply unparsed.
        return send("group_role_set", "groupId", groupId, "userId", userId, "role", role);
    }

    public ApiResponse exitGroup(String groupId) {
        return send("group_exit", "groupId", groupId);
    }

    /** The user's groups, without their members; data is a List of GroupEntity. */
    public ApiResponse queryGroups() {
        ApiResponse response = send("group_list");
        if (response.isSuccess()) {
            ArrayList<GroupEntity> list = new ArrayList<>();
            JSONArray datas = ((JSONObject) response.getData()).optJSONArray("datas");
            for (int i = 0; datas != null && i < datas.length(); i++) {
                JSONObject json = datas.optJSONObject(i);
                GroupEntity group = new GroupEntity();
                group.id = json.optString("groupId");
                group.name = json.optString("name");
                group.type = json.optString("type");
                group.enterCode = json.optString("enterCode");
                group.circleUrl = json.optString("circleUrl");
                // inRight defaults to 0 when absent, the same value GroupListCache gives an
                // unknown group.
                group.inRight = json.optInt("inRight");
                JSONArray admins = json.optJSONArray("admins");
                // Admins are appended to the entity's admins list, which a new GroupEntity must
                // already hold, since it is never created here.
                for (int j = 0; admins != null && j < admins.length(); j++) {
                    group.admins.add(admins.optString(j));
                }
                list.add(group);
            }
            response.setData(list);
        }
        return response;
    }

    /** The group's members; data is a List of GroupMember. */
    public ApiResponse queryMembers(String groupId) {
        ApiResponse response = send("group_member_list", "groupId", groupId);
        if (response.isSuccess()) {
            ArrayList<GroupMember> list = new ArrayList<>();
            // Members sit under "members", not "datas" like the other lists in this class.
            JSONArray members = ((JSONObject) response.getData()).optJSONArray("members");
            for (int i = 0; members != null && i < members.length(); i++) {
                GroupMember member = new GroupMember();
                member.mobile = members.optJSONObject(i).optString("mobile");
                member.nickName = members.optJSONObject(i).optString("nickName");
                member.role = members.optJSONObject(i).optString("role");
                list.add(member);
            }
            response.setData(list);
        }
        return response;
    }
}
