package unnamed;

import com.ralreno.core.util.AppConfig;
import com.ralreno.oncon.application.MyApplication;

import java.util.HashMap;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The per-account local databases, opened once each and created with the app's schema.
 */
public class DatabaseManager {

    private static final int SCHEMA_VERSION = 1;

    /** The tables the DAOs use. */
    private static final String[] SCHEMA = {
            "create table if not exists member (enter_code text, empid text, mobile text, name text, email text,"
                    + " primary key (enter_code, empid))",
            "create table if not exists current (enter_code text, empid text, last_time text)",
            // The app centre (AppDataManager, AppCatalogStore, WorkbenchManager, CompanyManager).
            "create table if not exists app (enter_code text, empid text, type integer, app_id text,"
                    + " category_id text, upd_time text, json text)",
            "create table if not exists app_class (class_code text primary key, class_name text, priority integer)",
            "create table if not exists app_ad (ad_id text, title text, image_url text, link_url text)",
            "create table if not exists app_noti (app_id text primary key, num integer, upd_time text)",
            "create table if not exists app_catalog (app_id text primary key, json text)",
            "create table if not exists app_commonly (enter_code text, tag text, base_app_id text)",
            "create table if not exists workbench (workbench_id text, workbench_name text)",
            "create table if not exists workbench_item (workbench_id text, module_id text, module_name text)",
            "create table if not exists company (enter_code text, enter_name text)",
    };

    private static final DatabaseManager instance = new DatabaseManager();

    private final HashMap<String, SQLiteDatabase> databases = new HashMap<>();

    public static DatabaseManager getInstance() {
        return instance;
    }

    public synchronized SQLiteDatabase getDatabase(String name) {
        SQLiteDatabase db = databases.get(name);
        if (db == null || !db.isOpen()) {
            String path = MyApplication.getInstance().getDatabasePath(name + ".db").getAbsolutePath();
            MyApplication.getInstance().getDatabasePath(name + ".db").getParentFile().mkdirs();
            db = SQLiteDatabase.openOrCreateDatabase(path, AppConfig.CIPHER_KEY, null);
            if (db.getVersion() < SCHEMA_VERSION) {
                for (String sql : SCHEMA) {
                    db.execSQL(sql);
                }
                db.setVersion(SCHEMA_VERSION);
            }
            databases.put(name, db);
        }
        return db;
    }
}
