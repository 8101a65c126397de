package com.ralreno.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Part of the backend stand-in: the MAS (SMS/MMS sending) service. Keeps the accounts registered
 * for it with their keys and the messages they sent, and serves the history by date range in pages
 * of PAGE_SIZE, newest first.
 */
public class MasBackend {

    public static final int PAGE_SIZE = 20;

    /** A sent message; time is "yyyy-MM-dd HH:mm:ss". */
    public static class Sent {
        public final String account, type, mobiles, title, content, time;
        public final byte[] image;

        Sent(String account, String type, String mobiles, String title, String content, byte[] image, String time) {
            this.account = account;
            this.type = type;
            this.mobiles = mobiles;
            this.title = title;
            this.content = content;
            this.image = image;
            this.time = time;
        }
    }

    private final Map<String, String> keys = new HashMap<>();
    private final List<Sent> sent = new ArrayList<>();

    MasBackend(BackendServer server) {
        server.register("mas_account", r -> {
            String key = keys.get(r.optString("account"));
            return BackendServer.ok().put("account_key", key == null ? "" : key);
        });
        server.register("mas_send_mms", r -> {
            String account = r.optString("account");
            if (!registered(account, r.optString("account_key"))) {
                return BackendServer.fail("not registered");
            }
            List<String> mobiles = new ArrayList<>();
            for (String m : r.optString("mobiles").split(",")) {
                if (!m.trim().isEmpty()) {
                    mobiles.add(m.trim());
                }
            }
            if (mobiles.isEmpty()) {
                return BackendServer.fail("no mobiles");
            }
            byte[] image = Base64.getMimeDecoder().decode(r.optString("image"));
            sent.add(new Sent(account, "MMS", String.join(",", mobiles), r.optString("title"), r.optString("content"),
                    image, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())));
            return BackendServer.ok();
        });
        server.register("mas_history", r -> {
            String account = r.optString("account");
            if (!registered(account, r.optString("account_key"))) {
                return BackendServer.fail("not registered");
            }
            String start = r.optString("start_date");
            String end = r.optString("end_date");
            List<Sent> found = new ArrayList<>();
            for (Sent s : sent) {
                String day = s.time.substring(0, 10);
                if (s.account.equals(account) && day.compareTo(start) >= 0 && day.compareTo(end) <= 0) {
                    found.add(0, s);
                }
            }
            found.sort((a, b) -> b.time.compareTo(a.time));
            JSONArray items = new JSONArray();
            int from = Integer.parseInt(r.optString("page_index", "0")) * PAGE_SIZE;
            for (int i = from; i < found.size() && i < from + PAGE_SIZE; i++) {
                Sent s = found.get(i);
                items.put(new JSONObject().put("type", s.type).put("mobiles", s.mobiles).put("title", s.title)
                        .put("content", s.content).put("time", s.time));
            }
            return BackendServer.ok().put("page_size", "" + PAGE_SIZE).put("total", "" + found.size()).put("items", items);
        });
    }

    private boolean registered(String account, String key) {
        return key.length() > 0 && key.equals(keys.get(account));
    }

    /** Registers the account for the service and returns its key. */
    public synchronized String register(String account) {
        String key = "mas-" + Integer.toHexString((account + System.nanoTime()).hashCode());
        keys.put(account, key);
        return key;
    }

    /** Records a message as sent by the account at the given time. */
    public synchronized void seed(String account, String type, String mobiles, String title, String content, String time) {
        sent.add(new Sent(account, type, mobiles, title, content, new byte[0], time));
    }

    /** The messages the account sent, oldest first. */
    public synchronized List<Sent> sent(String account) {
        List<Sent> list = new ArrayList<>();
        for (Sent s : sent) {
            if (s.account.equals(account)) {
                list.add(s);
            }
        }
        return list;
    }
}
