/*
 * Reads and writes public accounts in the current session's database; each method looks the
 * database up again, so it follows whichever account is logged in.
 */
package unnamed;

import android.database.Cursor;

import com.ralreno.oncon.data.PublicAccountData;

import net.sqlcipher.database.SQLiteDatabase;

/** The public accounts known on this device, with the follow state (table public_account). */
public class PublicAccountDao {

    private SQLiteDatabase db() {
        return DatabaseManager.getInstance().getDatabase(AccountSession.getInstance().getDatabase());
    }

    public PublicAccountData findAccount(String id) {
        // try-with-resources closes the cursor on every path, including the early null return when
        // no row matches the id.
        try (Cursor c = db().rawQuery("select name, is_attend from public_account where id = ?", new String[]{id})) {
            if (!c.moveToFirst()) {
                return null;
            }
            PublicAccountData data = new PublicAccountData();
            data.id = id;
            data.name = c.getString(0);
            data.is_attend = c.getString(1);
            return data;
        }
    }

    /** The follow state, or null for an account not known here. */
    public String getAttendState(String id) {
        PublicAccountData data = findAccount(id);
        // Builds on findAccount, so an unknown id and a stored null state both come back as null.
        return data == null ? null : data.is_attend;
    }

    public void saveAccount(PublicAccountData data) {
        // Insert or replace removes any row the new one conflicts with under the table's unique
        // keys before inserting it.
        db().execSQL("insert or replace into public_account (id, name, is_attend) values (?, ?, ?)",
                new Object[]{data.id, data.name, data.is_attend});
    }
}
