/*
 * Stores and removes synced enterprise contacts in the account's database. saveAll applies a batch
 * of organization, department and member records, each carrying an op, to the database it is
 * given. It does so inside one transaction, so a batch lands whole or not at all.
 */
package unnamed;

import com.ralreno.oncon.data.DepartmentData;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.Orgnization;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The synced enterprise contacts (enterprises, departments, members) in the account's local
 * database.
 */
public class EnterpriseContactDao {

    private final SQLiteDatabase db;

    public EnterpriseContactDao(String username) {
        db = DatabaseManager.getInstance().getDatabase(username);
    }

    /** Drops the departments. */
    public void clear() {
        // Only departments go here; members and organizations stay, unlike in deleteAll.
        db.delete("department", null, null);
    }

    /** Drops every synced contact. */
    public void deleteAll() {
        db.delete("member", null, null);
        db.delete("department", null, null);
        db.delete("organization", null, null);
    }

    /** Applies synced records ("a"/"u" store, "d" delete) in one transaction; false if any failed. */
    public static boolean saveAll(SQLiteDatabase db, List<Object> datas, String syncStatus) {
        // The transaction is opened and closed with plain SQL, so every statement below takes
        // effect together at commit.
        db.execSQL("begin transaction");
        try {
            // Objects of any other type are skipped without notice.
            for (Object o : datas) {
                if (o instanceof Orgnization) {
                    Orgnization org = (Orgnization) o;
                    // Any op other than "d", null included, stores the record; organizations are
                    // matched by enterprise code alone.
                    if ("d".equals(org.op)) {
                        db.delete("organization", "enter_code = ?", new String[]{org.enter_code});
                    } else {
                        db.execSQL("insert or replace into organization (enter_code, enter_name, real_name, additional) values (?,?,?,?)",
                                new Object[]{org.enter_code, org.enter_name, org.real_name, org.additional});
                    }
                } else if (o instanceof DepartmentData) {
                    DepartmentData d = (DepartmentData) o;
                    if ("d".equals(d.op)) {
                        // Departments are matched by enterprise code and department id, the
                        // table's primary key.
                        db.delete("department", "enter_code = ? and deptid = ?", new String[]{d.enter_code, d.deptid});
                    } else {
                        db.execSQL("insert or replace into department (enter_code, deptid, deptab, deptname, parentid, deptseq, coop, power)"
                                + " values (?,?,?,?,?,?,?,?)", new Object[]{d.enter_code, d.deptid, d.deptab, d.deptname,
                                d.parentid, d.deptseq, d.coop, d.power});
                    }
                } else if (o instanceof MemberData) {
                    MemberData m = (MemberData) o;
                    if ("d".equals(m.op)) {
                        db.delete("member", "enter_code = ? and empid = ?", new String[]{m.enter_code, m.empid});
                    } else {
                        // Insert or replace swaps the whole row, so a stored member's fax and
                        // office, which are not written here, become null.
                        db.execSQL("insert or replace into member (enter_code, empid, deptid, name, sex, position, enterid, mobile,"
                                + " email, visible, empseq) values (?,?,?,?,?,?,?,?,?,?,?)", new Object[]{m.enter_code, m.empid,
                                m.deptid, m.name, m.sex, m.position, m.enterid, m.mobile, m.email, m.visible, m.empseq});
                    }
                }
            }
            db.execSQL("commit");
            return true;
        } catch (Exception e) {
            // Any failure rolls back every change of the batch and returns false; the exception
            // itself is not kept.
            db.execSQL("rollback");
            return false;
        }
    }
}
