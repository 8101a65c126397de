package unnamed;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The enterprises in the account's local database.
 */
public class OrgnizationDao {

    private final SQLiteDatabase db;

    public OrgnizationDao(String username) {
        db = DatabaseManager.getInstance().getDatabase(username);
    }

    public void clear() {
        db.delete("organization", null, null);
    }
}
