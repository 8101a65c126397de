/*
 * Reads and writes the workbench and workbench_item tables of the database that DatabaseManager
 * opens for one user. Workbenches are stored as an id and a name. Items are stored as a workbench
 * id plus a module id and name. Both are read back ordered by rowid, so lists come back in the
 * order they were saved. Refreshing workbenches takes clearWorkbenches and then saveWorkbenches,
 * because saving only appends.
 */
package unnamed;

import android.database.Cursor;

import com.ralreno.oncon.activity.appcenter.data.WorkbenchData;
import com.ralreno.oncon.activity.appcenter.data.WorkbenchModuleData;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The workbenches (tabs of the app centre) and their modules in the account's local database.
 */
public class WorkbenchManager {

    private final SQLiteDatabase db;

    public WorkbenchManager(String username) {
        // Each instance is bound to this user's database for its whole life.
        db = DatabaseManager.getInstance().getDatabase(username);
    }

    public void clearWorkbenches() {
        db.delete("workbench", null, null);
    }

    public void clearWorkbenchItems() {
        db.delete("workbench_item", null, null);
    }

    public void saveWorkbenches(List<WorkbenchData> list) {
        // A null list inserts nothing, because the null check sits in the loop condition.
        for (int i = 0; list != null && i < list.size(); i++) {
            db.execSQL("insert into workbench (workbench_id, workbench_name) values (?, ?)",
                    new Object[]{list.get(i).workbenchId, list.get(i).workbenchName});
        }
    }

    public void saveWorkbenchItems(String workbenchId, List<WorkbenchModuleData> items) {
        // Removes this workbench's old items first, so saving replaces them rather than adding to
        // them. A null list just empties the workbench.
        db.delete("workbench_item", "workbench_id = ?", new String[]{workbenchId});
        for (int i = 0; items != null && i < items.size(); i++) {
            db.execSQL("insert into workbench_item (workbench_id, module_id, module_name) values (?, ?, ?)",
                    new Object[]{workbenchId, items.get(i).moduleId, items.get(i).moduleName});
        }
    }

    public List<WorkbenchData> getWorkbenches() {
        List<WorkbenchData> list = new ArrayList<>();
        // Ordering by rowid keeps rows in the order the save loop inserted them.
        Cursor c = db.rawQuery("select workbench_id, workbench_name from workbench order by rowid", null);
        while (c.moveToNext()) {
            WorkbenchData data = new WorkbenchData();
            data.workbenchId = c.getString(0);
            data.workbenchName = c.getString(1);
            list.add(data);
        }
        c.close();
        return list;
    }

    public List<WorkbenchModuleData> getModules(String workbenchId) {
        List<WorkbenchModuleData> list = new ArrayList<>();
        // Returns only the given workbench's items; an unknown id gives an empty list.
        Cursor c = db.rawQuery("select module_id, module_name from workbench_item where workbench_id = ? order by rowid",
                new String[]{workbenchId});
        while (c.moveToNext()) {
            WorkbenchModuleData data = new WorkbenchModuleData();
            data.moduleId = c.getString(0);
            data.moduleName = c.getString(1);
            list.add(data);
        }
        // The cursor is closed before returning, so it is not left open on the shared database.
        c.close();
        return list;
    }
}
