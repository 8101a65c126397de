/*
 * Stores the app centre's catalog in the account's own database. Each kind of data has its own
 * table. Classes and adverts are meant to be replaced as a whole: clear the table, then save the
 * new entries one by one. Adverts come back in the order they were saved.
 */
package unnamed;

import android.database.Cursor;

import com.ralreno.oncon.data.AppAdData;
import com.ralreno.oncon.data.AppClassData;
import com.ralreno.oncon.data.PersonAppData;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The app centre's catalog in the account's local database: apps on offer (those the user removed
 * return here), the app classes and the adverts.
 */
public class AppCatalogStore {

    private final SQLiteDatabase db;

    /**
     * The database is chosen by username, so each account has its own catalog.
     */
    public AppCatalogStore(String username) {
        db = DatabaseManager.getInstance().getDatabase(username);
    }

    public void addApp(PersonAppData app) {
        // "insert or replace" overwrites a stored entry whose key conflicts with this one, so
        // adding the same app again updates its JSON instead of failing.
        db.execSQL("insert or replace into app_catalog (app_id, json) values (?, ?)", new Object[]{app.app_id, app.json});
    }

    public void clearClasses() {
        // Removes every class row; call it before saving a fresh list.
        db.delete("app_class", null, null);
    }

    public void saveClass(AppClassData data) {
        db.execSQL("insert or replace into app_class (class_code, class_name, priority) values (?, ?, ?)",
                new Object[]{data.class_code, data.class_name, data.priority});
    }

    public void clearAds() {
        db.delete("app_ad", null, null);
    }

    public void saveAd(AppAdData data) {
        // A plain insert, so saving the same advert twice without clearAds stores it twice.
        db.execSQL("insert into app_ad (ad_id, title, image_url, link_url) values (?, ?, ?, ?)",
                new Object[]{data.ad_id, data.title, data.image_url, data.link_url});
    }

    public List<AppAdData> getAds() {
        List<AppAdData> ads = new ArrayList<>();
        // Ordering by rowid gives the adverts back in the order saveAd inserted them.
        Cursor c = db.rawQuery("select ad_id, title, image_url, link_url from app_ad order by rowid", null);
        while (c.moveToNext()) {
            AppAdData ad = new AppAdData();
            ad.ad_id = c.getString(0);
            ad.title = c.getString(1);
            ad.image_url = c.getString(2);
            ad.link_url = c.getString(3);
            ads.add(ad);
        }
        c.close();
        return ads;
    }
}
