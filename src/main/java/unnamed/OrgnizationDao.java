/*
 * Reads and clears the organization table of the database chosen by account name; rows come back
 * grouped by enterprise code.
 */
package unnamed;

import android.database.Cursor;

import com.ralreno.oncon.data.Orgnization;

import java.util.ArrayList;
import java.util.HashMap;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The enterprises in the account's database.
 */
public class OrgnizationDao {

    private final SQLiteDatabase db;

    public OrgnizationDao(String account) {
        db = DatabaseManager.getInstance().getDatabase(account);
    }

    public void clear() {
        db.delete("organization", null, null);
    }

    /** All enterprises, by enterprise code. */
    public HashMap<String, ArrayList<Orgnization>> getOrgnizationMap() {
        // Each row gets a new one-element list, so when two rows share an enter_code the later
        // row's list replaces the earlier one.
        HashMap<String, ArrayList<Orgnization>> map = new HashMap<>();
        Cursor c = db.rawQuery("select enter_code, real_name from organization", new String[0]);
        while (c.moveToNext()) {
            Orgnization o = new Orgnization();
            o.enter_code = c.getString(0);
            o.real_name = c.getString(1);
            ArrayList<Orgnization> list = new ArrayList<>();
            list.add(o);
            map.put(o.enter_code, list);
        }
        // The cursor is closed before returning; an empty table yields an empty map.
        c.close();
        return map;
    }
}
