/*
 * Stores recent contacts, keyed by enterprise code and employee id with a last-contact time, in an
 * SQLCipher database that DatabaseManager opens by name. Callers insert a row, refresh its time,
 * test whether it exists or delete it. The three query methods join the member table and return at
 * most 36 entries, newest first. Each entry carries the member's first mobile number and name, and
 * some queries also carry the email.
 */
package unnamed;

import android.database.Cursor;
import android.text.TextUtils;

import com.ralreno.oncon.data.CurrentData;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

public class CurrentTable {
	private SQLiteDatabase db;

	/**
	 * The database handle is fetched once here, and every method in the class shares it.
	 */
	public CurrentTable(String db_name) {
		this.db = DatabaseManager.getInstance().getDatabase(
				db_name);
	}

	/**
	 * Nothing here checks for an existing row with the same code pair, so existsCurrent can be
	 * used first to choose between this and updateLastTime.
	 */
	public void insertCurrent(CurrentData currentData) {
		Object[] params = new Object[]{currentData.enter_code,
				currentData.empid,
				currentData.last_time
				};
		db.execSQL(
				"insert into current (enter_code,empid,last_time) values (?,?,?)",
				params);
	}

	public boolean deleteCurrent(CurrentData currentData) {
		int num = db.delete("current", " enter_code = ? and empid = ?",
				new String[] { currentData.enter_code, currentData.empid });
		// True only when at least one row matched both the enterprise code and the employee id.
		if (num > 0) {
			return true;
		} else {
			return false;
		}
	}

	public boolean existsCurrent(CurrentData currentData) {
		String sql = "select * from current where enter_code=? and empid=?";
		Cursor mCursor = db.rawQuery(sql,
				new String[] { currentData.enter_code, currentData.empid });
		if (mCursor != null) {
			// moveToFirst is true only when the query returned a row, so it serves as the
			// existence result, and the cursor is closed before returning.
			boolean ret = mCursor.moveToFirst();
			mCursor.close(); //释放资源
			return ret;
		} else {
			return false;
		}
	}

	public void updateLastTime(CurrentData currentData) {
		// When no row matches the pair, nothing changes and no error is reported.
		Object[] params = new Object[] { currentData.last_time,
				currentData.enter_code, currentData.empid };
		db.execSQL(
				"update current set last_time=? where enter_code=? and empid=?",
				params);
	}

	public boolean clearCurrent() {
		// A null where clause removes every row, so the result is false only when the table was
		// already empty.
		int num = db.delete("current", null, null);
		if (num > 0) {
			return true;
		} else {
			return false;
		}
	}

	public ArrayList<CurrentData> queryRecent() {
		// Stays null when the join yields no rows, so callers must handle null as well as a
		// non-empty list.
		ArrayList<CurrentData> results = null;
		// The inner join drops recent rows that have no matching member row, and the limit keeps
		// at most the 36 newest.
		String sql = "select c.enter_code, c.empid, c.last_time, m.mobile, m.name, m.email from current c, member m where c.enter_code = m.enter_code and c.empid = m.empid order by last_time desc limit 36 offset 0";
		Cursor cr = db.rawQuery(sql, null);
		if (cr == null) {
			return null;
		}

		if (cr.moveToFirst()) {
			results = new ArrayList<CurrentData>();
			do {
				
				CurrentData currentData = new CurrentData();
				currentData.enter_code = cr.getString(0);
				currentData.empid = cr.getString(1);
				currentData.last_time = cr.getString(2);
				// The mobile column may hold several numbers separated by "|", and only the first
				// is kept: "111|222" yields "111".
				String[] mobiles = cr.getString(3).split("\\|");
				currentData.mobile = mobiles.length >= 1 ? mobiles[0] : null;
				currentData.name = cr.getString(4);
				currentData.email = cr.getString(5);
				results.add(currentData);
			} while (cr.moveToNext());
		}
		cr.close();

		return results;
	}
	
	public ArrayList<CurrentData> searchRecent(String key) {
		ArrayList<CurrentData> results = null;
		String sql = "select c.enter_code, c.empid, c.last_time, m.mobile, m.name from current c, member m where c.enter_code = m.enter_code and c.empid = m.empid and (m.mobile like ?  or m.name like ?) order by last_time desc limit 36 offset 0";
		// The key is wrapped in % for a substring match on mobile or name, and any % or _ inside
		// the key also acts as a wildcard. Email is not selected, so it stays unset on these
		// results.
		Cursor cr = db.rawQuery(sql, new String[] {"%" + key + "%", "%" + key + "%"});
		if (cr == null) {
			return null;
		}

		if (cr.moveToFirst()) {
			results = new ArrayList<CurrentData>();
			do {
			
				CurrentData currentData = new CurrentData();
				currentData.enter_code = cr.getString(0);
				currentData.empid = cr.getString(1);
				currentData.last_time = cr.getString(2);
				String[] mobiles = cr.getString(3).split("\\|");
				currentData.mobile = mobiles.length >= 1 ? mobiles[0] : null;
				currentData.name = cr.getString(4);
				results.add(currentData);
			} while (cr.moveToNext());
		}
		cr.close();

		return results;
	}

	public ArrayList<CurrentData> queryRecentWithEmail() {
		ArrayList<CurrentData> results = null;
		String sql = "select c.enter_code, c.empid, c.last_time, m.mobile, m.name, m.email "
				+ " from current c, member m "
				+ " where c.enter_code = m.enter_code and c.empid = m.empid "
				+ " order by last_time desc limit 36 offset 0";
		Cursor cr = db.rawQuery(sql, null);
		if (cr == null) {
			return null;
		}

		if (cr.moveToFirst()) {
			results = new ArrayList<CurrentData>();
			do {
				CurrentData currentData = new CurrentData();
				currentData.enter_code = cr.getString(0);
				currentData.empid = cr.getString(1);
				currentData.last_time = cr.getString(2);
				String[] mobiles = cr.getString(3).split("\\|");
				currentData.mobile = mobiles.length >= 1 ? mobiles[0] : null;
				currentData.name = cr.getString(4);
				currentData.email = cr.getString(5);
				// Rows with a null or empty email are dropped after the fetch. The list can
				// therefore hold fewer than 36 entries, or be empty rather than null when rows
				// existed but none had an email.
				if (!TextUtils.isEmpty(currentData.email)){
					results.add(currentData);
				}
			} while (cr.moveToNext());
		}
		cr.close();

		return results;
	}

}
