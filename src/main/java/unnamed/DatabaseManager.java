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
                    + " enterid text, sex text, position text, fax text, office text, visible text,"
                    + " primary key (enter_code, empid))",
            "create table if not exists orgnization (enter_code text primary key, real_name text)",
            "create table if not exists mobile (number text primary key, mobile text)",
            "create table if not exists current (enter_code text, empid text, last_time text)",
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
