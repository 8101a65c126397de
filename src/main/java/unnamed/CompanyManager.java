/*
 * Reads and replaces the company table of the account's encrypted database, where each row holds
 * an enterprise code, its name and the user's employee id there.
 */
package unnamed;

import android.database.Cursor;

import com.ralreno.oncon.data.CompanyData;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The enterprises the user belongs to, in the account's local database.
 */
public class CompanyManager {

    private final SQLiteDatabase db;

    public CompanyManager(String username) {
        db = DatabaseManager.getInstance().getDatabase(username);
    }

    public List<CompanyData> getCompanies() {
        List<CompanyData> list = new ArrayList<>();
        // Ordering by rowid returns companies in the order the last save inserted them.
        Cursor c = db.rawQuery("select enter_code, enter_name, emp_id from company order by rowid", null);
        while (c.moveToNext()) {
            CompanyData data = new CompanyData();
            data.enter_code = c.getString(0);
            data.enter_name = c.getString(1);
            data.emp_id = c.getString(2);
            list.add(data);
        }
        c.close();
        return list;
    }

    public void saveCompanies(List<CompanyData> list) {
        // Saving replaces the table wholesale: every row is removed first, so an empty list leaves
        // no companies.
        db.delete("company", null, null);
        for (CompanyData data : list) {
            db.execSQL("insert into company (enter_code, enter_name, emp_id) values (?, ?, ?)", new Object[]{data.enter_code, data.enter_name, data.emp_id});
        }
    }
}
