package com.ralreno.backend;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the backend stand-in: the app centre. Each enterprise's apps (their JSON as the app reads
 * it), what each member removed from their list, the app classes, adverts, workbenches with their
 * modules, who may manage apps, and each account's companies.
 */
public class AppsBackend {

    private final Map<String, JSONObject> apps = new LinkedHashMap<>();
    private final Set<String> removed = new HashSet<>();
    private final Map<String, String> classes = new LinkedHashMap<>();
    private final List<String> ads = new ArrayList<>();
    private final Map<String, String> workbenches = new LinkedHashMap<>();
    private final Map<String, List<String>> modules = new LinkedHashMap<>();
    private final Set<String> managers = new HashSet<>();
    private final Map<String, JSONArray> companies = new LinkedHashMap<>();

    AppsBackend(BackendServer server) {
        server.register("app_list", r -> BackendServer.ok().put("apps", appsOf(r.optString("enter_code"), r.optString("emp_id"))));
        server.register("group_app_list", r -> BackendServer.ok().put("apps", appsOf(r.optString("group_id"), "")));
        server.register("app_get", r -> BackendServer.ok().put("apps",
                apps.containsKey(r.optString("app_id")) ? new JSONArray().put(apps.get(r.optString("app_id"))) : new JSONArray()));
        server.register("app_remove", r -> {
            if (!apps.containsKey(r.optString("app_id"))) {
                return BackendServer.fail("no such app");
            }
            removed.add(r.optString("enter_code") + "|" + r.optString("emp_id") + "|" + r.optString("app_id"));
            return BackendServer.ok();
        });
        server.register("app_commonly_remove", r -> {
            removed.add(r.optString("enter_code") + "|" + r.optString("user_id") + "|" + r.optString("base_app_id"));
            return BackendServer.ok();
        });
        server.register("app_class_list", r -> {
            JSONArray a = new JSONArray();
            for (Map.Entry<String, String> e : classes.entrySet()) {
                a.put(new JSONObject().put("class_code", e.getKey()).put("class_name", e.getValue()));
            }
            return BackendServer.ok().put("classes", a);
        });
        server.register("app_ad_list", r -> {
            JSONArray a = new JSONArray();
            for (String title : ads) {
                a.put(new JSONObject().put("ad_id", "ad" + a.length()).put("title", title));
            }
            return BackendServer.ok().put("ads", a);
        });
        server.register("workbench_list", r -> {
            JSONArray a = new JSONArray();
            for (Map.Entry<String, String> e : workbenches.entrySet()) {
                a.put(new JSONObject().put("workbench_id", e.getKey()).put("workbench_name", e.getValue()));
            }
            JSONObject reply = BackendServer.ok().put("workbenches", a);
            if (r.optBoolean("with_items") && !workbenches.isEmpty()) {
                reply.put("items", modulesOf(workbenches.keySet().iterator().next()));
            }
            return reply;
        });
        server.register("workbench_items", r -> BackendServer.ok().put("items", modulesOf(r.optString("workbench_id"))));
        server.register("app_mng_permission", r -> BackendServer.ok().put("permissioned",
                String.valueOf(managers.contains(r.optString("user_id")))));
        server.register("company_list", r -> {
            JSONArray list = companies.containsKey(r.optString("account")) ? companies.get(r.optString("account")) : new JSONArray();
            for (int i = 0; i < list.length(); i++) {
                list.getJSONObject(i).put("emp_id", server.accounts.empIdOf(r.optString("account"), list.getJSONObject(i).getString("enter_code")));
            }
            return BackendServer.ok().put("companies", list);
        });
    }

    private JSONArray appsOf(String enterCode, String empId) {
        JSONArray a = new JSONArray();
        for (JSONObject app : apps.values()) {
            if (enterCode.equals(app.optString("enter_code"))
                    && !removed.contains(enterCode + "|" + empId + "|" + app.optString("app_id"))) {
                a.put(app);
            }
        }
        return a;
    }

    private JSONArray modulesOf(String workbenchId) throws Exception {
        JSONArray a = new JSONArray();
        List<String> names = modules.get(workbenchId);
        for (int i = 0; names != null && i < names.size(); i++) {
            a.put(new JSONObject().put("module_id", workbenchId + "_" + i).put("module_name", names.get(i)));
        }
        return a;
    }

    /** Adds or replaces an app; its JSON names its enter_code, app_id, app_type, load_url, ... */
    public synchronized void putApp(JSONObject app) {
        apps.put(app.optString("app_id"), app);
    }

    public synchronized void addClass(String code, String name) {
        classes.put(code, name);
    }

    public synchronized void addAd(String title) {
        ads.add(title);
    }

    public synchronized void addWorkbench(String id, String name, String... moduleNames) {
        workbenches.put(id, name);
        modules.put(id, java.util.Arrays.asList(moduleNames));
    }

    public synchronized void grantManagement(String userId) {
        managers.add(userId);
    }

    public synchronized void addCompany(String account, String enterCode, String name) throws Exception {
        if (!companies.containsKey(account)) {
            companies.put(account, new JSONArray());
        }
        companies.get(account).put(new JSONObject().put("enter_code", enterCode).put("enter_name", name));
    }

    /** True if the member removed the app from their list. */
    public synchronized boolean isRemoved(String enterCode, String empId, String appId) {
        return removed.contains(enterCode + "|" + empId + "|" + appId);
    }
}
