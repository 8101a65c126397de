/*
 * Reads the device contacts provider. queryContacts matches names with a LIKE filter. findByNumber
 * scans every phone row and matches numbers by suffix after normalising both sides with
 * StringUtil.trimNumber. One shared instance is kept until release.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.ralreno.core.util.Log;
import com.ralreno.core.util.StringUtil;
import com.ralreno.oncon.data.FriendData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The device's phone book, read through the contacts provider (needs READ_CONTACTS; without it
 * the book reads as empty).
 */
public class LocalContactDao {

    private static LocalContactDao instance;

    private final Context context;

    private LocalContactDao(Context context) {
        // Keeps the application context rather than the caller's context, so the shared instance
        // does not hold on to a screen.
        this.context = context.getApplicationContext();
    }

    public static synchronized LocalContactDao getInstance(Context context) {
        if (instance == null) {
            instance = new LocalContactDao(context);
        }
        return instance;
    }

    /**
     * Drops the shared instance; the next getInstance builds a new one from the context it is
     * given.
     */
    public static synchronized void release() {
        instance = null;
    }

    /** The phone numbers whose name contains the filter ("" for all). */
    public Collection<FriendData> queryContacts(String filter) {
        ArrayList<FriendData> list = new ArrayList<>();
        try (Cursor c = context.getContentResolver().query(Phone.CONTENT_URI, new String[]{Phone.DISPLAY_NAME, Phone.NUMBER},
                Phone.DISPLAY_NAME + " like ?", new String[]{"%" + filter + "%"}, null)) {
            while (c != null && c.moveToNext()) {
                FriendData f = new FriendData();
                f.name = c.getString(0);
                f.mobile = c.getString(1);
                list.add(f);
            }
        }
        return list;
    }

    public boolean exists(String number) {
        return findByNumber(number).size() > 0;
    }

    /** The entries whose number, without spaces and dashes, ends with the given one or it with theirs. */
    public List<FriendData> findByNumber(String number) {
        ArrayList<FriendData> list = new ArrayList<>();
        String n = StringUtil.trimNumber(number);
        // An empty number would match everything, since every string ends with "", so it returns
        // an empty list instead.
        if (n.length() == 0) {
            return list;
        }
        try {
            Cursor c = context.getContentResolver().query(Phone.CONTENT_URI,
                    new String[]{Phone.NUMBER, Phone.DISPLAY_NAME}, null, null, null);
            while (c != null && c.moveToNext()) {
                String stored = StringUtil.trimNumber(c.getString(0));
                // Matching goes either way: n "2222" matches stored "1112222", and n "861112222"
                // matches stored "1112222". Empty stored numbers are skipped for the same reason
                // as an empty n.
                if (stored.length() > 0 && (stored.endsWith(n) || n.endsWith(stored))) {
                    FriendData f = new FriendData();
                    f.mobile = c.getString(0);
                    f.name = c.getString(1);
                    list.add(f);
                }
            }
            if (c != null) {
                c.close();
            }
        } catch (SecurityException e) {
            Log.logException(e);
        }
        return list;
    }
}
