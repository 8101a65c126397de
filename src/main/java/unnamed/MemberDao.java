/*
 * Reads and clears the member table of one account's database. query maps the shared column list
 * to MemberData and splits the stored mobile into mobile and home; the lookups build on it.
 */
package unnamed;

import android.database.Cursor;

import com.ralreno.oncon.data.MemberData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The enterprise members in the account's database. A member's mobile column holds the mobile,
 * then "|" and the home number when there is one.
 */
public class MemberDao {

    /**
     * The column order here fixes the cursor indices 0 to 10 read in query, so a change must move
     * both.
     */
    private static final String COLUMNS = "enter_code, empid, enterid, mobile, name, email, sex, position, fax, office, visible";

    private final SQLiteDatabase db;

    public MemberDao(String account) {
        db = DatabaseManager.getInstance().getDatabase(account);
    }

    public void clear() {
        // Deletes every member row of this account, across all enterprises.
        db.delete("member", null, null);
    }

    /** All members, by mobile. */
    public HashMap<String, ArrayList<MemberData>> getMemberMap() {
        // Groups by the mobile part only, so members of several enterprises who share a mobile
        // land in one list, whatever their home number.
        HashMap<String, ArrayList<MemberData>> map = new HashMap<>();
        for (MemberData m : query("select " + COLUMNS + " from member", new String[0])) {
            ArrayList<MemberData> list = map.get(m.mobile);
            if (list == null) {
                list = new ArrayList<>();
                map.put(m.mobile, list);
            }
            list.add(m);
        }
        return map;
    }

    /** The members with this mobile, one per enterprise. */
    public List<MemberData> findByMobile(String mobile) {
        // The second pattern finds rows stored as mobile|home, which the exact match alone misses.
        return query("select " + COLUMNS + " from member where mobile = ? or mobile like ?",
                new String[]{mobile, mobile + "|%"});
    }

    private List<MemberData> query(String sql, String[] args) {
        ArrayList<MemberData> list = new ArrayList<>();
        Cursor c = db.rawQuery(sql, args);
        while (c.moveToNext()) {
            MemberData m = new MemberData();
            m.enter_code = c.getString(0);
            m.empid = c.getString(1);
            m.enterid = c.getString(2);
            // Example: "111|222" gives mobile "111" and home "222"; "111" alone gives home "".
            String[] numbers = String.valueOf(c.getString(3)).split("\\|");
            m.mobile = numbers[0];
            m.home = numbers.length > 1 ? numbers[1] : "";
            m.name = c.getString(4);
            m.email = c.getString(5);
            m.sex = c.getString(6);
            m.position = c.getString(7);
            m.fax = c.getString(8);
            m.office = c.getString(9);
            m.visible = c.getString(10);
            list.add(m);
        }
        c.close();
        return list;
    }

    /** The member of the enterprise with the mobile number, or null. */
    public MemberData findMember(String enterCode, String mobile) {
        // Reads only four columns, so this query leaves the other MemberData fields unset.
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
