package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.ralreno.oncon.data.FriendData;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The phone book of the device.
 */
public class LocalContactDao {

    private static LocalContactDao instance;
    private final Context context;

    private LocalContactDao(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized LocalContactDao getInstance(Context context) {
        if (instance == null) {
            instance = new LocalContactDao(context);
        }
        return instance;
    }

    /** The phone numbers whose name contains the filter ("" for all). */
    public Collection<FriendData> queryContacts(String filter) {
        ArrayList<FriendData> list = new ArrayList<>();
        String[] projection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};
        try (Cursor c = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " like ?", new String[]{"%" + filter + "%"}, null)) {
            while (c != null && c.moveToNext()) {
                FriendData f = new FriendData();
                f.name = c.getString(0);
                f.mobile = c.getString(1);
                list.add(f);
            }
        }
        return list;
    }
}
