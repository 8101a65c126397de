/*
 * Keeps the app centre's data for one account in that account's encrypted database, which the
 * constructor opens once. App descriptions are JSON rows in table app, one per enterprise or group
 * code, app id and type; reads rebuild PersonAppData by parsing that JSON. Categories, commonly
 * used apps and per-app badge counts sit in their own tables. Group states, friend-circle records
 * and push counts live only in static maps, shared by every instance and account for the life of
 * the process, each guarded by synchronizing on the map itself.
 */
package unnamed;

import android.database.Cursor;

import com.ralreno.oncon.activity.friendcircle.FriendCircleRecord;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.PersonAppCategoryData;
import com.ralreno.oncon.data.PersonAppCommonlyData;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.data.PersonAppNotiData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The user's apps of the app centre in the account's local database: the apps (type 0 the user's,
 * 1 a group's), the categories (app classes) and the badge counts; and the friend-circle records
 * the app centre holds in memory.
 */
public class AppDataManager {

    /**
     * Keyed by username and group id joined with a slash, so accounts sharing this static map do
     * not overwrite each other.
     */
    private static final HashMap<String, String> groupStates = new HashMap<>();
    /**
     * Keyed by whatever id putRecord is given; getCurrentRecord expects the current user's record
     * under the session username.
     */
    private static final HashMap<String, FriendCircleRecord> records = new HashMap<>();
    /**
     * Unread count per push type; nothing in this class lowers a count.
     */
    private static final HashMap<String, Integer> pushes = new HashMap<>();

    private final SQLiteDatabase db;
    private final String username;

    public AppDataManager(String username) {
        this.username = username;
        db = DatabaseManager.getInstance().getDatabase(username);
    }

    public void saveApp(String enterCode, String empId, PersonAppData app) {
        saveApp(enterCode, empId, 0, app);
    }

    /**
     * Deleting first leaves at most one row per code, app id and type. The key leaves out empId,
     * so saving under another member replaces the row. The fresh insert gets a new rowid, so a
     * re-saved app moves to the end of the rowid order getApps uses.
     */
    private void saveApp(String enterCode, String empId, int type, PersonAppData app) {
        db.delete("app", "enter_code = ? and app_id = ? and type = ?", new String[]{enterCode, app.app_id, String.valueOf(type)});
        db.execSQL("insert into app (enter_code, empid, type, app_id, category_id, upd_time, json) values (?, ?, ?, ?, ?, ?, ?)",
                new Object[]{enterCode, empId, type, app.app_id, app.categoryId, app.upd_time, app.json});
    }

    /** Saves the apps the backend gave for the logged-in member. */
    public void saveApps(List<PersonAppData> apps, int type) {
        // Every app is stored under the logged-in member from preferences, with its enterprise
        // code taken from the app itself; a null list saves nothing.
        String empId = MyApplication.getInstance().mPreferencesMan.getEmpId();
        for (int i = 0; apps != null && i < apps.size(); i++) {
            saveApp(apps.get(i).enter_code, empId, type, apps.get(i));
        }
    }

    public void clearApps(String enterCode, String empId, int type) {
        // Removes only that member's rows of that type in that enterprise; other members and types
        // stay.
        db.delete("app", "enter_code = ? and empid = ? and type = ?", new String[]{enterCode, empId, String.valueOf(type)});
    }

    public void deleteApp(String enterCode, String appId) {
        db.delete("app", "enter_code = ? and app_id = ?", new String[]{enterCode, appId});
    }

    public void remove(String appId) {
        db.delete("app", "app_id = ?", new String[]{appId});
    }

    public void clearAll() {
        db.delete("app", null, null);
    }

    public PersonAppData getApp(String appId) {
        // Searches every code and type; with several matches the row returned is whichever SQLite
        // yields first, and null means no row.
        List<PersonAppData> apps = query("select json, upd_time from app where app_id = ? limit 1", appId);
        return apps.isEmpty() ? null : apps.get(0);
    }

    public List<PersonAppData> getApps(String enterCode, String empId, int type) {
        // rowid order is the order the apps were last saved in.
        return query("select json, upd_time from app where enter_code = ? and empid = ? and type = ? order by rowid",
                enterCode, empId, String.valueOf(type));
    }

    public List<PersonAppData> getAppsByClass(String enterCode, String empId, String classCode) {
        return query("select json, upd_time from app where enter_code = ? and empid = ? and category_id = ? order by rowid",
                enterCode, empId, classCode);
    }

    private List<PersonAppData> query(String sql, String... args) {
        List<PersonAppData> apps = new ArrayList<>();
        // Every caller selects json first and upd_time second; the column indexes below depend on
        // that order.
        Cursor c = db.rawQuery(sql, args);
        while (c.moveToNext()) {
            PersonAppData app = new PersonAppData();
            app.parseFromJsonString(c.getString(0));
            // The stored upd_time column overrides any time parsed from the JSON.
            app.upd_time = c.getString(1);
            apps.add(app);
        }
        c.close();
        // Never null: no matching row gives an empty list.
        return apps;
    }

    /** A field of an app's description. */
    public String queryValue(String appId, String key, int type) {
        // Only the first matching row is read; no row or unparseable JSON gives an empty string,
        // as does a missing key, e.g. key "name" of {"name":"Mail"} gives Mail, key "icon" gives
        // "".
        List<PersonAppData> apps = query("select json, upd_time from app where app_id = ? and type = ?", appId, String.valueOf(type));
        try {
            return apps.isEmpty() ? "" : new org.json.JSONObject(apps.get(0).json).optString(key);
        } catch (Exception e) {
            return "";
        }
    }

    public ArrayList<PersonAppCategoryData> getCategories() {
        ArrayList<PersonAppCategoryData> list = new ArrayList<>();
        // Sorted by priority, which fetchAppClasses numbers from each class's position in the
        // server's list; the short name is the full name.
        Cursor c = db.rawQuery("select class_code, class_name from app_class order by priority", null);
        while (c.moveToNext()) {
            PersonAppCategoryData category = new PersonAppCategoryData();
            category.categoryId = c.getString(0);
            category.categoryName = c.getString(1);
            category.categoryShortName = c.getString(1);
            list.add(category);
        }
        c.close();
        return list;
    }

    public List<PersonAppCommonlyData> getCommonlyApps(String enterCode, String tag) {
        List<PersonAppCommonlyData> list = new ArrayList<>();
        Cursor c = db.rawQuery("select base_app_id from app_commonly where enter_code = ? and tag = ?", new String[]{enterCode, tag});
        while (c.moveToNext()) {
            PersonAppCommonlyData data = new PersonAppCommonlyData();
            data.baseAppId = c.getString(0);
            list.add(data);
        }
        c.close();
        return list;
    }

    public HashMap<String, PersonAppNotiData> getNotiMap() {
        HashMap<String, PersonAppNotiData> map = new HashMap<>();
        // Reads the whole table on each call; if two rows share an app id, the later one read wins
        // in the map.
        Cursor c = db.rawQuery("select app_id, num, upd_time from app_noti", null);
        while (c.moveToNext()) {
            PersonAppNotiData data = new PersonAppNotiData();
            data.app_id = c.getString(0);
            data.num = c.getInt(1);
            data.upd_time = c.getString(2);
            map.put(data.app_id, data);
        }
        c.close();
        return map;
    }

    /** An update of the app at updTime: one more unread, unless that update was counted already. */
    public void updateNoti(String appId, String updTime) {
        // Finds the app's current count through a full read of the table; updTime must not be null
        // when a count exists.
        PersonAppNotiData old = getNotiMap().get(appId);
        // Example: no row gives count 1 at time a; a later call at b gives 2; calling again at b
        // changes nothing.
        if (old != null && updTime.equals(old.upd_time)) {
            return;
        }
        db.execSQL("insert or replace into app_noti (app_id, num, upd_time) values (?, ?, ?)",
                new Object[]{appId, old == null ? 1 : old.num + 1, updTime});
    }

    public void clearNoti(String appId) {
        db.delete("app_noti", "app_id = ?", new String[]{appId});
    }

    public void setGroupState(String groupId, String state) {
        synchronized (groupStates) {
            groupStates.put(username + "/" + groupId, state);
        }
    }

    public void saveGroupApps(String groupId, List<PersonAppData> apps) {
        // Each app is stored with the group id as its enterprise code, an empty member and type 1,
        // so getApps(groupId, "", 1) reads them back; apps must not be null.
        for (int i = 0; i < apps.size(); i++) {
            saveApp(groupId, "", 1, apps.get(i));
        }
    }

    /** Forgets the records held in memory; they are read again when next put. */
    public void reload() {
        synchronized (records) {
            records.clear();
        }
    }

    /**
     * Hands out the shared map itself, not a copy; a caller iterating or changing it must
     * synchronize on it as the methods here do.
     */
    public HashMap<String, FriendCircleRecord> getFriendRecords() {
        return records;
    }

    public HashMap<String, FriendCircleRecord> getAllRecords() {
        synchronized (records) {
            return new HashMap<>(records);
        }
    }

    public FriendCircleRecord getCurrentRecord() {
        synchronized (records) {
            return records.get(AccountSession.getInstance().getUsername());
        }
    }

    public void putRecord(String id, FriendCircleRecord record) {
        synchronized (records) {
            records.put(id, record);
        }
    }

    /** Counts a friend-circle push of the type; returns the unread pushes of that type. */
    public int handlePush(String type) {
        synchronized (pushes) {
            // Example: the first push of a type returns 1, the next one 2.
            Integer n = pushes.get(type);
            pushes.put(type, n == null ? 1 : n + 1);
            return pushes.get(type);
        }
    }
}
