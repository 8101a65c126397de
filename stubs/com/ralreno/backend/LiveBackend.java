package com.ralreno.backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the backend stand-in: live video. Keeps the lives held in the groups of the groups part
 * (whose live right and first-enter host it sets) with viewers, commends, comments and tip-offs,
 * and answers from that state. Users are known by uuid (requests naming an account are mapped to
 * its uuid); a live's creator is reported by mobile. One live at a time per group.
 */
public class LiveBackend {

    /** A live; closedAt is empty while it is on. Times are "yyyy-MM-dd HH:mm:ss". */
    public static class Live {
        public String liveId, groupId, liveName, creatorUuid, creatorMobile, creatorUsername, startTime;
        public String closedAt = "", save = "", shareRight = "", playShareRight = "", anonymousWatch = "";
        public long lastHeartbeat;
        public final Map<String, JSONObject> viewers = new LinkedHashMap<>();
        public final Set<String> commenders = new LinkedHashSet<>();
        public final List<String> comments = new ArrayList<>();
        public final List<String> tipoffs = new ArrayList<>();

        boolean on() {
            return closedAt.isEmpty();
        }
    }

    private final BackendServer server;
    private final Map<String, Live> lives = new LinkedHashMap<>();
    private int nextId = 1;

    LiveBackend(BackendServer server) {
        this.server = server;
        server.register("videolive_start", this::start);
        server.register("videolive_end", r -> {
            Live l = lives.get(r.optString("liveId"));
            if (l == null || !l.on()) {
                return BackendServer.fail("live not on");
            }
            String op = r.optString("operator");
            if (!op.equals(l.creatorUuid) && !op.equals(uuidOf(server.groups.get(l.groupId).owner))) {
                return BackendServer.fail("not the creator or the group owner");
            }
            l.closedAt = now();
            return BackendServer.ok();
        });
        server.register("videolive_get", r -> {
            Live l = lives.get(r.optString("liveId"));
            return l == null ? BackendServer.fail("no such live") : put(BackendServer.ok(), l);
        });
        server.register("videolive_heartbeat", r -> {
            Live l = lives.get(r.optString("liveId"));
            if (l == null || !l.on()) {
                return BackendServer.fail("live not on");
            }
            l.lastHeartbeat = System.currentTimeMillis();
            return BackendServer.ok();
        });
        server.register("videolive_doing", r -> {
            Live l = ongoing(r.optString("groupId"));
            return BackendServer.ok().put("data", l == null ? JSONObject.NULL : item(l));
        });
        server.register("videolive_mylist", r -> list(r, false));
        server.register("videolive_mycreate", r -> list(r, true));
        server.register("videolive_name_update", r -> {
            Live l = lives.get(r.optString("liveId"));
            if (l == null || !r.optString("operator").equals(l.creatorUuid)) {
                return BackendServer.fail("not the creator");
            }
            l.liveName = r.optString("liveName");
            return BackendServer.ok();
        });
        server.register("videolive_delete", r -> {
            Live l = lives.get(r.optString("liveId"));
            if (l == null || !uuidOf(r.optString("operator")).equals(l.creatorUuid)) {
                return BackendServer.fail("not the creator");
            }
            if (l.on()) {
                return BackendServer.fail("live is on");
            }
            lives.remove(l.liveId);
            return BackendServer.ok();
        });
        server.register("videolive_view", r -> {
            Live l = lives.get(r.optString("liveId"));
            String viewer = r.optString("viewer");
            if (l == null || !l.on()) {
                return BackendServer.fail("live not on");
            }
            if (!member(l.groupId, viewer) && !"1".equals(l.anonymousWatch)) {
                return BackendServer.fail("not a member");
            }
            l.viewers.put(viewer, new JSONObject().put("liveId", l.liveId).put("viewer", viewer).put("viewType", r.optString("viewType"))
                    .put("res", r.optString("res")).put("referer", r.optString("referer")));
            return BackendServer.ok();
        });
        server.register("videolive_viewer_list", r -> {
            Live l = lives.get(r.optString("liveId"));
            return l == null ? BackendServer.fail("no such live") : BackendServer.ok().put("datas", new JSONArray(l.viewers.values()));
        });
        server.register("videolive_noviewer_list", r -> {
            Live l = lives.get(r.optString("liveId"));
            if (l == null) {
                return BackendServer.fail("no such live");
            }
            JSONArray datas = new JSONArray();
            for (String m : members(l.groupId)) {
                if (!l.viewers.containsKey(m)) {
                    datas.put(new JSONObject().put("liveId", l.liveId).put("viewer", m));
                }
            }
            return BackendServer.ok().put("datas", datas);
        });
        server.register("videolive_right_get", r -> {
            GroupsBackend.Group g = server.groups.get(r.optString("groupId"));
            return g == null ? BackendServer.fail("no such group") : BackendServer.ok().put("liveRight", g.liveRight);
        });
        server.register("videolive_right_set", r -> {
            GroupsBackend.Group g = owned(r.optString("groupId"), uuidOf(r.optString("operator")));
            if (g == null) {
                return BackendServer.fail("not the group owner");
            }
            g.liveRight = r.optString("liveRight");
            return BackendServer.ok();
        });
        server.register("videolive_playshare_right_set", r -> {
            Live l = lives.get(r.optString("liveId"));
            if (l == null || !r.optString("operatorUUID").equals(l.creatorUuid)) {
                return BackendServer.fail("not the creator");
            }
            l.playShareRight = r.optString("playShareRight");
            return BackendServer.ok();
        });
        server.register("video_conf_firstenterhost_set", r -> {
            GroupsBackend.Group g = owned(r.optString("groupId"), uuidOf(r.optString("operator")));
            if (g == null) {
                return BackendServer.fail("not the group owner");
            }
            g.firstEnterHost = r.optString("optType");
            return BackendServer.ok();
        });
        server.register("video_conf_firstenterhost_query", r -> {
            GroupsBackend.Group g = server.groups.get(r.optString("groupId"));
            return g == null ? BackendServer.fail("no such group") : BackendServer.ok().put("optType", g.firstEnterHost);
        });
        server.register("videolive_commend", r -> {
            Live l = lives.get(r.optString("liveId"));
            if (l == null || !l.commenders.add(r.optString("commender"))) {
                return BackendServer.fail("already commended");
            }
            return BackendServer.ok().put("commendNum", "" + l.commenders.size());
        });
        server.register("videolive_comment", r -> {
            Live l = lives.get(r.optString("liveId"));
            if (l == null || !l.on()) {
                return BackendServer.fail("live not on");
            }
            l.comments.add(r.optString("commentator") + ": " + r.optString("commentContent"));
            return BackendServer.ok();
        });
        server.register("videolive_tipoff", r -> {
            Live l = lives.get(r.optString("liveId"));
            if (l == null) {
                return BackendServer.fail("no such live");
            }
            l.tipoffs.add(r.optString("tipoffUser") + ": " + r.optString("content"));
            return BackendServer.ok();
        });
    }

    private JSONObject start(JSONObject r) throws Exception {
        String groupId = r.optString("groupId");
        String uuid = uuidOf(r.optString("account"));
        GroupsBackend.Group g = server.groups.get(groupId);
        if (!member(groupId, uuid)) {
            return BackendServer.fail("not a member of the group");
        }
        if (!"1".equals(g.liveRight) && !uuid.equals(uuidOf(g.owner))) {
            return BackendServer.fail("no right to start a live");
        }
        if (ongoing(groupId) != null) {
            return BackendServer.fail("a live is on in the group");
        }
        Live l = new Live();
        l.liveId = "live" + nextId++;
        l.groupId = groupId;
        l.liveName = r.optString("liveName");
        l.creatorUuid = uuid;
        l.creatorMobile = r.optString("liveCreator");
        l.creatorUsername = r.optString("account");
        l.startTime = now();
        l.save = r.optString("save");
        l.shareRight = r.optString("shareRight");
        l.anonymousWatch = r.optString("anonymousWatch");
        l.lastHeartbeat = System.currentTimeMillis();
        lives.put(l.liveId, l);
        return put(BackendServer.ok(), l);
    }

    /** Lives of the groups the user is in (mine: only those the user created), by start time and group. */
    private JSONObject list(JSONObject r, boolean mine) throws Exception {
        String uuid = r.optString("onconUUID");
        String from = r.optString("startTime"), to = r.optString("endTime"), group = r.optString("groupId");
        JSONArray datas = new JSONArray();
        for (Live l : lives.values()) {
            boolean visible = mine ? uuid.equals(l.creatorUuid) : member(l.groupId, uuid);
            if (visible && (from.isEmpty() || l.startTime.compareTo(from) >= 0) && (to.isEmpty() || l.startTime.compareTo(to) <= 0)
                    && (group.isEmpty() || group.equals(l.groupId))
                    && (r.optString("liveState").isEmpty() || r.optString("liveState").equals(l.on() ? "1" : "0"))) {
                datas.put(item(l));
            }
        }
        return BackendServer.ok().put("datas", datas);
    }

    private JSONObject item(Live l) throws Exception {
        return put(new JSONObject(), l).put("status", l.on() ? "1" : "0");
    }

    private JSONObject put(JSONObject json, Live l) throws Exception {
        return json.put("liveId", l.liveId).put("groupId", l.groupId).put("liveName", l.liveName)
                .put("liveCreator", l.creatorMobile).put("liveState", l.on() ? "1" : "0").put("closedAt", l.closedAt)
                .put("liveUrl", server.url() + "/live/push/" + l.liveId).put("playUrl", server.url() + "/live/play/" + l.liveId)
                .put("liveUrl3", server.url() + "/live/hls/" + l.liveId).put("liveSaved", l.save)
                .put("viewerNum", "" + l.viewers.size()).put("commendNum", "" + l.commenders.size())
                .put("shareRight", l.shareRight).put("anonymousWatch", l.anonymousWatch).put("startTime", l.startTime);
    }

    private Live ongoing(String groupId) {
        for (Live l : lives.values()) {
            if (l.groupId.equals(groupId) && l.on()) {
                return l;
            }
        }
        return null;
    }

    private Set<String> members(String groupId) {
        GroupsBackend.Group g = server.groups.get(groupId);
        Set<String> all = new LinkedHashSet<>();
        for (String m : g == null ? new LinkedHashSet<String>() : g.members) {
            all.add(uuidOf(m));
        }
        return all;
    }

    private boolean member(String groupId, String uuid) {
        return members(groupId).contains(uuid);
    }

    private GroupsBackend.Group owned(String groupId, String uuid) {
        GroupsBackend.Group g = server.groups.get(groupId);
        return g != null && uuidOf(g.owner).equals(uuid) ? g : null;
    }

    private String uuidOf(String username) {
        AccountsBackend.Account a = server.accounts.find(username);
        return a == null ? "" : a.uuid;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    // Calls of the tests, as the groups' owners and the push service.

    /** The user starts a live in the group from another device; null when refused. */
    public synchronized Live startLive(String groupId, String username) throws Exception {
        start(new JSONObject().put("groupId", groupId).put("account", username)
                .put("liveCreator", server.accounts.getAccount(username).mobile));
        return ongoing(groupId);
    }

    /** The live is ended from another device. */
    public synchronized void endLive(String liveId) {
        lives.get(liveId).closedAt = now();
    }

    public synchronized Live getLive(String liveId) {
        return lives.get(liveId);
    }

    /** The group's live that is on, or null. */
    public synchronized Live getOngoingLive(String groupId) {
        return ongoing(groupId);
    }

    public synchronized String getLiveRight(String groupId) {
        return server.groups.get(groupId).liveRight;
    }

    public synchronized String getFirstEnterHost(String groupId) {
        return server.groups.get(groupId).firstEnterHost;
    }

    /** The live event (type 59) of the sub type the push service sends the group's members for the live. */
    public synchronized HashMap<String, String> event(String liveId, String subType) {
        Live l = lives.get(liveId);
        HashMap<String, String> map = new HashMap<>();
        map.put("type", "59");
        map.put("subType", subType);
        map.put("liveId", l.liveId);
        map.put("liveState", l.on() ? "1" : "0");
        map.put("liveName", l.liveName);
        map.put("liveUrl", server.url() + "/live/push/" + l.liveId);
        map.put("playUrl", server.url() + "/live/play/" + l.liveId);
        map.put("liveUrl3", server.url() + "/live/hls/" + l.liveId);
        map.put("liveSaved", l.save);
        map.put("liveCreatorUsername", l.creatorUsername);
        map.put("viewerNum", "" + l.viewers.size());
        map.put("commendNum", "" + l.commenders.size());
        return map;
    }
}
