/*
 * Writes a mobile number's nickname into the nickname table of the database the constructor picks
 * by user name.
 */
package unnamed;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Nicknames of mobile numbers in the account's local database.
 */
public class NicknameDao {

    private final SQLiteDatabase db;

    public NicknameDao(String username) {
        db = DatabaseManager.getInstance().getDatabase(username);
    }

    public void save(String mobile, String nickname) {
        // Insert or replace overwrites any row the new one conflicts with, so saving again updates
        // the nickname.
        db.execSQL("insert or replace into nickname (mobile, nickname) values (?,?)", new Object[]{mobile, nickname});
    }
}
