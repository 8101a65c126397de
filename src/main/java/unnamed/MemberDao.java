package unnamed;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The enterprise members in the account's local database.
 */
public class MemberDao {

    protected final SQLiteDatabase db;

    public MemberDao(String username) {
        db = DatabaseManager.getInstance().getDatabase(username);
    }

    public void clear() {
        db.delete("member", null, null);
    }
}
