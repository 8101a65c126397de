/*
 * Writes friend rows for one group into the friend table of the account's database, opened through
 * DatabaseManager for the username given.
 */
package unnamed;

import com.ralreno.oncon.data.FriendData;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The user's friends by group in the account's local database.
 */
public class FriendDao {

    private final SQLiteDatabase db;

    public FriendDao(String username) {
        db = DatabaseManager.getInstance().getDatabase(username);
    }

    /** Stores the friends of the group; replace drops the group's friends stored before. */
    public void saveFriends(List<FriendData> friends, String groupId, boolean replace) {
        // With replace, the group's old rows go first, so the table ends with exactly the list
        // passed; without it rows are only appended.
        if (replace) {
            db.delete("friend", "group_id = ?", new String[]{groupId});
        }
        for (FriendData f : friends) {
            db.execSQL("insert into friend (mobile, name, group_id) values (?,?,?)", new Object[]{f.mobile, f.name, groupId});
        }
    }
}
