/*
 * Caches number-to-mobile lookups in one account's database table.
 */
package unnamed;

import android.database.Cursor;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The mobiles found behind numbers, kept in the account's database.
 */
public class MobileDao {

    private final SQLiteDatabase db;

    public MobileDao(String account) {
        db = DatabaseManager.getInstance().getDatabase(account);
    }

    /** The mobile kept for the number, or null. */
    public String getMobile(String number) {
        Cursor c = db.rawQuery("select mobile from mobile where number = ?", new String[]{number});
        // Takes the first matching row; no row gives null.
        String mobile = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return mobile;
    }

    public void saveMobile(String number, String mobile) {
        // Insert-or-replace overwrites a row only when the new one clashes with it on a unique or
        // primary key.
        db.execSQL("insert or replace into mobile (number, mobile) values (?, ?)", new Object[]{number, mobile});
    }
}
