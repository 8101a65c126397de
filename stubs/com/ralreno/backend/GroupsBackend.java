package com.ralreno.backend;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the backend stand-in: the chat groups, the one group store (the live part reads it too).
 * A group has its name, type, enterprise, circle-space address, owner, admins and members (by
 * mobile), join permission ("inRight", 2 open), QR code, live right and first-enter host. Also the
 * group types, a tree of codes with a name and detail text each.
 */
public class GroupsBackend {

    /** A group; tests read and set its fields. */
    public static class Group {
        public String id, name = "", type = "", enterCode = "", circleUrl = "", owner, liveRight = "1", firstEnterHost = "0";
        public int inRight = 2;
        public final Set<String> admins = new LinkedHashSet<>();
        public final Set<String> members = new LinkedHashSet<>();
    }

    private final BackendServer server;
    private final Map<String, Group> groups = new LinkedHashMap<>();
    private final Map<String, String[]> types = new LinkedHashMap<>();
    private int nextId = 1;

    GroupsBackend(BackendServer server) {
        this.server = server;
        server.register("group_create", r -> {
            Group g = addGroup("grp" + nextId++, mobileOf(r.optString("account")));
            g.name = r.optString("name");
            g.type = r.optString("typeCode");
            g.enterCode = r.optString("enterCode");
            return BackendServer.ok().put("groupId", g.id);
        });
        server.register("group_member_add", r -> {
            Group g = groups.get(r.optString("groupId"));
            if (g == null || !g.members.contains(mobileOf(r.optString("account")))) {
                return BackendServer.fail("not a member of the group");
            }
            JSONArray phones = r.getJSONArray("phones");
            for (int i = 0; i < phones.length(); i++) {
                g.members.add(phones.getString(i));
            }
            return BackendServer.ok();
        });
        server.register("group_list", r -> {
            JSONArray datas = new JSONArray();
            String me = mobileOf(r.optString("account"));
            for (Group g : groups.values()) {
                if (g.members.contains(me)) {
                    datas.put(item(g));
                }
            }
            return BackendServer.ok().put("datas", datas);
        });
        server.register("group_member_list", r -> {
            Group g = groups.get(r.optString("groupId"));
            return g == null ? BackendServer.fail("no such group") : BackendServer.ok().put("members", members(g));
        });
        server.register("group_role_set", r -> {
            Group g = administered(r);
            String user = r.optString("userId");
            if (g == null || !g.members.contains(user)) {
                return BackendServer.fail("not an admin of the group");
            }
            if ("owner".equals(r.optString("role"))) {
                g.admins.add(user);
            } else if (g.admins.size() > 1) {
                g.admins.remove(user);
            } else {
                return BackendServer.fail("the group's only admin");
            }
            return BackendServer.ok();
        });
        server.register("group_exit", r -> {
            Group g = groups.get(r.optString("groupId"));
            String user = mobileOf(r.optString("account"));
            if (g == null || !g.members.remove(user)) {
                return BackendServer.fail("not a member of the group");
            }
            g.admins.remove(user);
            return BackendServer.ok();
        });
        server.register("group_inright_query", r -> {
            Group g = groups.get(r.optString("groupId"));
            return g == null ? BackendServer.fail("no such group") : BackendServer.ok().put("inRight", g.inRight);
        });
        server.register("group_inright_update", r -> {
            Group g = administered(r);
            if (g == null) {
                return BackendServer.fail("not an admin of the group");
            }
            g.inRight = r.getInt("inRight");
            return BackendServer.ok();
        });
        server.register("group_qrcode_query", r -> {
            Group g = groups.get(r.optString("groupId"));
            return g == null ? BackendServer.fail("no such group")
                    : BackendServer.ok().put("qrcode", server.url() + "/group/join/" + g.id);
        });
        server.register("group_type_list", r -> {
            JSONArray datas = new JSONArray();
            for (Map.Entry<String, String[]> t : types.entrySet()) {
                datas.put(new JSONObject().put("typeCode", t.getKey()).put("name", t.getValue()[1]));
            }
            return BackendServer.ok().put("datas", datas);
        });
        server.register("group_type_query", r -> {
            JSONArray datas = new JSONArray();
            for (Map.Entry<String, String[]> t : types.entrySet()) {
                if (t.getValue()[0].equals(r.optString("parentType"))) {
                    datas.put(new JSONObject().put("typeCode", t.getKey()).put("name", t.getValue()[1]));
                }
            }
            return BackendServer.ok().put("datas", datas);
        });
        server.register("group_type_detail", r -> {
            String[] t = types.get(r.optString("typeCode"));
            return t == null ? BackendServer.fail("no such group type") : BackendServer.ok().put("detail", t[2]);
        });
    }

    private JSONObject item(Group g) throws Exception {
        return new JSONObject().put("groupId", g.id).put("name", g.name).put("type", g.type).put("enterCode", g.enterCode)
                .put("circleUrl", g.circleUrl).put("owner", g.owner).put("inRight", g.inRight)
                .put("admins", new JSONArray(g.admins));
    }

    private JSONArray members(Group g) throws Exception {
        JSONArray list = new JSONArray();
        for (String m : g.members) {
            AccountsBackend.Account a = server.accounts.find(m);
            list.put(new JSONObject().put("mobile", m).put("role", g.admins.contains(m) ? "owner" : "member")
                    .put("nickName", a == null ? "" : a.nickname));
        }
        return list;
    }

    /** The group of the request when its account is one of the admins. */
    private Group administered(JSONObject r) {
        Group g = groups.get(r.optString("groupId"));
        return g != null && g.admins.contains(mobileOf(r.optString("account"))) ? g : null;
    }

    private String mobileOf(String account) {
        AccountsBackend.Account a = server.accounts.find(account);
        return a == null ? account : a.mobile;
    }

    public synchronized Group get(String groupId) {
        return groups.get(groupId);
    }

    // Calls of the tests and the start command, as the groups' users and the operators.

    /** Adds a group with its owner (its admin) and members, by mobile. */
    public synchronized Group addGroup(String groupId, String owner, String... members) {
        Group g = new Group();
        g.id = groupId;
        g.owner = owner;
        g.admins.add(owner);
        g.members.add(owner);
        g.members.addAll(java.util.Arrays.asList(members));
        groups.put(groupId, g);
        return g;
    }

    /** Adds a group type under a parent type ("" for a top one). */
    public synchronized void addType(String typeCode, String parentType, String name, String detail) {
        types.put(typeCode, new String[]{parentType, name, detail});
    }
}
