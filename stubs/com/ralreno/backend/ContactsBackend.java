package com.ralreno.backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the backend stand-in: contacts. Each account's blacklist and top contacts; members'
 * staff records, badge pages, visibility and the mobiles behind numbers; friend-circle images;
 * nicknames; and the join requests received.
 */
public class ContactsBackend {

    private final BackendServer server;
    private final Map<String, List<String>> blacklists = new HashMap<>();
    private final Map<String, Map<String, JSONObject>> topContacts = new HashMap<>();
    private final Map<String, JSONObject> staff = new HashMap<>();
    private final Map<String, String> badges = new HashMap<>();
    private final Map<String, Boolean> visible = new HashMap<>();
    private final Map<String, String> mobiles = new HashMap<>();
    private final Map<String, List<String>> circleImages = new HashMap<>();
    private final Map<String, String[]> nicknames = new ConcurrentHashMap<>();
    private final List<String> requests = new ArrayList<>();
    private int nextId = 1;

    ContactsBackend(BackendServer server) {
        this.server = server;
        server.register("blacklist_query", r -> r.optString("account").isEmpty() ? BackendServer.fail("not logged in")
                : BackendServer.ok().put("list", new JSONArray(list(blacklists, r.optString("account")))));
        server.register("linkman_list", r -> BackendServer.ok().put("list", new JSONArray(contacts(r).values())));
        server.register("linkman_add", r -> {
            for (JSONObject c : contacts(r).values()) {
                if (c.getString("mobile").equals(r.optString("mobile"))) {
                    return BackendServer.fail("already a top contact");
                }
            }
            return BackendServer.ok().put("friend", add(r.optString("account"), r.optString("mobile"), r.optString("name"), ""));
        });
        server.register("linkman_del", r -> contacts(r).remove(r.optString("id")) == null
                ? BackendServer.fail("no such contact") : BackendServer.ok());
        server.register("linkman_update", r -> {
            JSONObject c = contacts(r).get(r.optString("id"));
            return c == null ? BackendServer.fail("no such contact") : BackendServer.ok().put("friend", c.put("remark", r.optString("remark")));
        });
        server.register("staff_info_query", r -> {
            JSONObject s = staff.get(r.optString("enter_code") + "/" + r.optString("mobile"));
            return s == null ? BackendServer.fail("no staff record") : BackendServer.ok().put("Im", s.getInt("Im")).put("fileds", s.getJSONArray("fileds"));
        });
        server.register("badge_query", r -> {
            String url = badges.get(r.optString("enter_code") + "/" + r.optString("enterid"));
            return url == null ? BackendServer.fail("no badge") : BackendServer.ok().put("url", url);
        });
        server.register("circle_images_query", r -> BackendServer.ok().put("list", new JSONArray(list(circleImages, r.optString("mobile")))));
        server.register("mobile_query", r -> {
            String mobile = mobiles.get(r.optString("number"));
            return mobile == null ? BackendServer.fail("unknown number") : BackendServer.ok().put("mobile", mobile);
        });
        server.register("visible_query", r -> {
            Boolean v = visible.get(r.optString("enter_code") + "/" + r.optString("mobile"));
            return v == null ? BackendServer.ok() : BackendServer.ok().put("visible", v ? "1" : "0");
        });
        server.register("join_request", r -> {
            requests.add(r.optString("self_enter_code") + ">" + r.optString("enter_code") + "/" + r.optString("mobile"));
            return BackendServer.ok();
        });
        server.register("nickname_query", r -> {
            String[] n = nicknames.get(r.optString("mobile"));
            return BackendServer.ok().put("name", n == null ? "" : n[0]).put("enter_abbreviation", n == null ? "" : n[1]);
        });
    }

    private static List<String> list(Map<String, List<String>> map, String key) {
        List<String> list = map.get(key);
        if (list == null) {
            list = new ArrayList<>();
            map.put(key, list);
        }
        return list;
    }

    Map<String, JSONObject> contacts(JSONObject request) {
        return contacts(request.optString("account"));
    }

    private Map<String, JSONObject> contacts(String account) {
        Map<String, JSONObject> map = topContacts.get(account);
        if (map == null) {
            map = new LinkedHashMap<>();
            topContacts.put(account, map);
        }
        return map;
    }

    private JSONObject add(String account, String mobile, String name, String remark) throws Exception {
        String id = String.valueOf(nextId++);
        JSONObject c = new JSONObject().put("id", id).put("mobile", mobile).put("name", name).put("remark", remark);
        contacts(account).put(id, c);
        return c;
    }

    public synchronized void block(String account, String number) {
        list(blacklists, account).add(number);
    }

    public synchronized void addTopContact(String account, String mobile, String name, String remark) throws Exception {
        add(account, mobile, name, remark);
    }

    /** The account's top contacts as "mobile=remark". */
    public synchronized List<String> getTopContacts(String account) throws Exception {
        List<String> list = new ArrayList<>();
        for (JSONObject c : contacts(account).values()) {
            list.add(c.getString("mobile") + "=" + c.getString("remark"));
        }
        return list;
    }

    /**
     * A member's staff record: whether it chats, then each field's title, value, type, and the link
     * and app id a field of type 2 or 3 opens.
     */
    public synchronized void setStaff(String enterCode, String mobile, boolean im, String... fieldValues) throws Exception {
        JSONArray fields = new JSONArray();
        for (int i = 0; i + 4 < fieldValues.length; i += 5) {
            fields.put(new JSONObject().put("filedTitle", fieldValues[i]).put("filedValue", fieldValues[i + 1])
                    .put("filedtype", fieldValues[i + 2]).put("mobilehtml", fieldValues[i + 3]).put("baseId", fieldValues[i + 4]));
        }
        staff.put(enterCode + "/" + mobile, new JSONObject().put("Im", im ? 1 : 0).put("fileds", fields));
    }

    /** Publishes a member's badge page and returns its address. */
    public synchronized String setBadge(String enterCode, String enterId, String html) {
        String url = server.putFile("badge-" + enterCode + "-" + enterId + ".html", html.getBytes());
        badges.put(enterCode + "/" + enterId, url);
        return url;
    }

    /** Posts an image to the number's friend circle; it is served under /files/ by the given name. */
    public synchronized void postCircleImage(String mobile, String name, byte[] image) {
        server.putFile(name, image);
        list(circleImages, mobile).add(0, name);
    }

    public synchronized void setVisible(String enterCode, String mobile, boolean isVisible) {
        visible.put(enterCode + "/" + mobile, isVisible);
    }

    public synchronized void setMobile(String number, String mobile) {
        mobiles.put(number, mobile);
    }

    public synchronized void setNickName(String mobile, String name, String enterAbbreviation) {
        nicknames.put(mobile, new String[]{name, enterAbbreviation});
    }

    /** The join requests received, as "fromEnterCode>enterCode/mobile". */
    public synchronized List<String> getRequests() {
        return new ArrayList<>(requests);
    }
}
