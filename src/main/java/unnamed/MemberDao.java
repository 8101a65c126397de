package unnamed;

import android.database.Cursor;

import com.ralreno.oncon.data.MemberData;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The enterprise contacts (table member) in the account's local database.
 */
public class MemberDao {

    private final SQLiteDatabase db;

    public MemberDao(String username) {
        db = DatabaseManager.getInstance().getDatabase(username);
    }

    /** The member of the enterprise with the mobile number, or null. */
    public MemberData findMember(String enterCode, String mobile) {
        Cursor c = db.rawQuery("select enter_code, empid, mobile, name from member where enter_code = ? and mobile = ?",
                new String[]{enterCode, mobile});
        MemberData member = null;
        if (c.moveToFirst()) {
            member = new MemberData();
            member.enter_code = c.getString(0);
            member.empid = c.getString(1);
            member.enterid = c.getString(1);
            member.mobile = c.getString(2);
            member.name = c.getString(3);
        }
        c.close();
        return member;
    }
}
