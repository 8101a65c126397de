/*
 * Keeps one open SQLCipher database per name, such as an account's username or the shared
 * ACCOUNTS_DB. Each is stored as "<name>.db" in the app's database folder and encrypted with
 * AppConfig.CIPHER_KEY. DAOs get their handle through getDatabase, which reopens closed handles
 * and creates every table in SCHEMA when the file is new. The cache belongs to the current
 * application instance and is emptied when that instance changes.
 */
package unnamed;

import com.ralreno.core.util.AppConfig;
import com.ralreno.oncon.application.MyApplication;

import java.util.HashMap;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The per-account local databases, opened once each and created with the app's schema.
 */
public class DatabaseManager {

    /**
     * Stored as the file's user version; a fresh file reads 0, so the tables are created once per
     * file. Raising this number reruns every create statement on existing files, which each "if
     * not exists" makes harmless, and is the only way a table added to SCHEMA reaches files
     * already created.
     */
    private static final int SCHEMA_VERSION = 1;

    /** The device-wide database of the accounts that logged in here. */
    public static final String ACCOUNTS_DB = "accounts";

    /** The tables the DAOs use. */
    private static final String[] SCHEMA = {
            "create table if not exists member (enter_code text, empid text, deptid text, name text, sex text,"
                    + " position text, enterid text, mobile text, email text, visible text, empseq text, fax text,"
                    + " office text, primary key (enter_code, empid))",
            "create table if not exists department (enter_code text, deptid text, deptab text, deptname text,"
                    + " parentid text, deptseq text, coop text, power text, primary key (enter_code, deptid))",
            "create table if not exists organization (enter_code text primary key, enter_name text, real_name text,"
                    + " additional text)",
            "create table if not exists mobile (number text primary key, mobile text)",
            "create table if not exists current (enter_code text, empid text, last_time text)",
            "create table if not exists nickname (mobile text primary key, nickname text)",
            "create table if not exists friend (mobile text, name text, group_id text)",
            "create table if not exists account (username text primary key, mobile text, password text,"
                    + " country_code text, login_time text, login_type text, uuid text, sync_time text, labels text,"
                    + " head_timestamp text, token text, cached_info text, cached_state text, work_no text)",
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
            "create table if not exists company (enter_code text, enter_name text, emp_id text)",
            // Chat (MessageStore): each message as JSON, by chat and id.
            "create table if not exists im_message (chat_id text, msg_id text, time integer, json text,"
                    + " primary key (chat_id, msg_id))",
            "create table if not exists public_account (id text primary key, name text, is_attend text)",
    };

    private static final DatabaseManager instance = new DatabaseManager();

    /**
     * Keyed by the name passed to getDatabase; all access goes through that synchronized method.
     */
    private final HashMap<String, SQLiteDatabase> databases = new HashMap<>();
    /** The application the open databases belong to. */
    private MyApplication application;

    public static DatabaseManager getInstance() {
        return instance;
    }

    public synchronized SQLiteDatabase getDatabase(String name) {
        // A different application instance means the cached handles came from an earlier one, so
        // they are forgotten and opened afresh.
        if (application != MyApplication.getInstance()) {
            databases.clear();
            application = MyApplication.getInstance();
        }
        SQLiteDatabase db = databases.get(name);
        // A handle closed elsewhere is replaced by a newly opened one under the same name.
        if (db == null || !db.isOpen()) {
            String path = MyApplication.getInstance().getDatabasePath(name + ".db").getAbsolutePath();
            // The parent folder is created first because opening a database in a folder that does
            // not exist fails.
            MyApplication.getInstance().getDatabasePath(name + ".db").getParentFile().mkdirs();
            db = SQLiteDatabase.openOrCreateDatabase(path, AppConfig.CIPHER_KEY, null);
            // Version 0 marks a file just created, so the schema runs and the version is set, and
            // later opens skip it. For example, the first login as "u1" creates u1.db with all
            // tables and version 1.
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
