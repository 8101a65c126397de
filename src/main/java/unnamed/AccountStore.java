/*
 * Records the accounts that have logged in on this device, one row per username, in the
 * device-wide accounts database. Writes that may create a row first run "insert or ignore" with
 * just the username, then an update that sets the named columns. This leaves columns that are not
 * named, such as token and work_no, as they were. Reads return "" or null when there is no match,
 * never an exception, and account lists come newest login first.
 */
package unnamed;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The accounts that have logged in on this device (device-wide database "accounts"): login time
 * and type, the remembered password, sync time, labels, head picture time and the work number an
 * account logged in with.
 */
public class AccountStore {

    /**
     * Opened once, when the store is constructed, from DatabaseManager's accounts database.
     */
    private final SQLiteDatabase db = DatabaseManager.getInstance().getDatabase(DatabaseManager.ACCOUNTS_DB);

    /**
     * The first call sets country code, login time, type and uuid. updateAccount then writes the
     * password, mobile, sync time, labels and head picture time as well.
     */
    public void insertAccount(AccountSession s) {
        insertAccount(s.getUsername(), s.getCountryCode(), s.getLoginTime(), s.getLoginType(), s.getUuid());
        updateAccount(s);
    }

    public void insertAccount(String username, String countryCode, String loginTime, String loginType, String uuid) {
        // The insert is skipped when it conflicts with a row already stored, so the update that
        // follows changes only the listed columns of an existing row.
        db.execSQL("insert or ignore into account (username) values (?)", new Object[]{username});
        db.execSQL("update account set country_code=?, login_time=?, login_type=?, uuid=? where username=?",
                new Object[]{countryCode, loginTime, loginType, uuid, username});
    }

    public void updateAccount(AccountSession s) {
        // The mobile and other columns are updated on top of the six that the overload below
        // writes.
        updateAccount(s.getLoginTime(), s.getPassword(), s.getCountryCode(), s.getUsername(), s.getLoginType(), s.getUuid());
        db.execSQL("update account set mobile=?, sync_time=?, labels=?, head_timestamp=? where username=?",
                new Object[]{s.getMobile(), s.getSyncTime(), s.getLabels(), s.getHeadTimestamp(), s.getUsername()});
    }

    public void updateAccount(String loginTime, String password, String countryCode, String username, String loginType, String uuid) {
        db.execSQL("update account set login_time=?, password=?, country_code=?, login_type=?, uuid=? where username=?",
                new Object[]{loginTime, password, countryCode, loginType, uuid, username});
    }

    /**
     * Like insertAccount, but it also sets mobile and password and leaves login time untouched.
     */
    public void saveAccount(String username, String mobile, String password, String countryCode, String loginType, String uuid) {
        db.execSQL("insert or ignore into account (username) values (?)", new Object[]{username});
        db.execSQL("update account set mobile=?, password=?, country_code=?, login_type=?, uuid=? where username=?",
                new Object[]{mobile, password, countryCode, loginType, uuid, username});
    }

    /**
     * Moves the record of the account that logged in with a work number to its username, replacing
     * a record kept under that name; the work number stays with it.
     */
    public void renameAccount(String oldName, String newName) {
        // When the names differ, any row already under the new name is deleted first, and then the
        // old row takes the new name. For example, oldName "W1" and newName "u1" leave one row
        // "u1" with work_no "W1". When the names are equal, only work_no is set to that name.
        if (!oldName.equals(newName)) {
            db.delete("account", "username = ?", new String[]{newName});
            db.execSQL("update account set username=? where username=?", new Object[]{newName, oldName});
        }
        db.execSQL("update account set work_no=? where username=?", new Object[]{oldName, newName});
    }

    public void setSyncTime(String syncTime, String username) {
        db.execSQL("update account set sync_time=? where username=?", new Object[]{syncTime, username});
    }

    public void updatePassword(String password, String username, String mobile) {
        // Matches on username or mobile, so every row having either value gets the new password.
        db.execSQL("update account set password=? where username=? or mobile=?", new Object[]{password, username, mobile});
    }

    public void setLabels(String labels, String username) {
        db.execSQL("update account set labels=? where username=?", new Object[]{labels, username});
    }

    public void setHeadTimestamp(String timestamp, String username) {
        db.execSQL("update account set head_timestamp=? where username=?", new Object[]{timestamp, username});
    }

    /** The device token the backend gave the account, "" if none. */
    public String getAccountToken(String username) {
        return value("token", username);
    }

    /** When the account last logged in on this device, "" if never. */
    public String getLoginRecord(String username) {
        return value("login_time", username);
    }

    /** Whether the account of the name (username, mobile or work number) is stored with the password. */
    public boolean hasPassword(String name, String password) {
        return findUsername(name, password) != null;
    }

    /** The username of the account stored under the name (username, mobile or work number) with the password; null if none. */
    public String findUsername(String name, String password) {
        // The name is compared against username, mobile and work_no. When several rows match, the
        // first one the query returns is used.
        try (Cursor c = db.rawQuery("select username from account where (username=? or mobile=? or work_no=?) and password=?",
                new String[]{name, name, name, password})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /**
     * Gives "" both when there is no row for the username and when the column holds null.
     */
    private String value(String column, String username) {
        try (Cursor c = db.rawQuery("select " + column + " from account where username=?", new String[]{username})) {
            return c.moveToFirst() && c.getString(0) != null ? c.getString(0) : "";
        }
    }

    public List<AccountItem> getAccounts() {
        return query("select username, password, sync_time, head_timestamp, cached_info, cached_state from account order by login_time desc");
    }

    /** The accounts whose password is remembered, which can log in again by themselves. */
    public List<AccountItem> getSyncAccounts() {
        // Rows with a null or empty password are left out.
        return query("select username, password, sync_time, head_timestamp, cached_info, cached_state from account"
                + " where password is not null and password != '' order by login_time desc");
    }

    /**
     * The select list must keep this column order, because each field is read by its index.
     */
    private List<AccountItem> query(String sql) {
        List<AccountItem> list = new ArrayList<>();
        try (Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext()) {
                AccountItem item = new AccountItem();
                item.username = c.getString(0);
                item.password = c.getString(1);
                item.syncTime = c.getString(2);
                item.headTimestamp = c.getString(3);
                item.cachedInfo = c.getString(4);
                item.cachedState = c.getString(5);
                list.add(item);
            }
        }
        return list;
    }
}
