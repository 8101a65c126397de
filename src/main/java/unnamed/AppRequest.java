/*
 * Each method posts one action through BaseApi.send. On success the response's data, which is then
 * the reply object, is swapped for a list of data objects built from one array of the reply; a
 * failed response comes back as BaseApi left it. A missing array gives an empty list. The remove
 * and permission requests return the reply unchanged and touch no local data, so the caller must
 * update AppDataManager itself.
 */
package unnamed;

import android.content.Context;

import com.ralreno.oncon.activity.appcenter.data.WorkbenchData;
import com.ralreno.oncon.activity.appcenter.data.WorkbenchModuleData;
import com.ralreno.oncon.data.AppAdData;
import com.ralreno.oncon.data.AppClassData;
import com.ralreno.oncon.data.CompanyData;
import com.ralreno.oncon.data.PersonAppData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app centre's requests: the user's apps, classes, adverts, workbenches, the management
 * permission and removing apps. Lists come back as data, already parsed.
 */
public class AppRequest extends BaseApi {

    public AppRequest(Context context) {
        super(context);
    }

    /**
     * A null array gives an empty list; every element must be an object, since each is turned back
     * into JSON text for PersonAppData to parse.
     */
    private static ArrayList<PersonAppData> apps(JSONArray array) {
        ArrayList<PersonAppData> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            PersonAppData app = new PersonAppData();
            app.parseFromJsonString(array.optJSONObject(i).toString());
            list.add(app);
        }
        return list;
    }

    private static JSONArray array(ApiResponse response, String key) {
        // Valid only while the data is still the reply object, that is on success and before
        // setData replaces it.
        return ((JSONObject) response.getData()).optJSONArray(key);
    }

    public ApiResponse fetchApps(String enterCode, String empId, String account) {
        ApiResponse response = send("app_list", "enter_code", enterCode, "emp_id", empId);
        if (response.isSuccess()) {
            response.setData(apps(array(response, "apps")));
        }
        return response;
    }

    /** One app's description, as a list of one. */
    public ApiResponse fetchApp(String appId) {
        ApiResponse response = send("app_get", "app_id", appId);
        if (response.isSuccess()) {
            response.setData(apps(array(response, "apps")));
        }
        return response;
    }

    public ApiResponse fetchGroupApps(String groupId, String search) {
        // A null search is left out of the request, since org.json removes a key put with a null
        // value.
        ApiResponse response = send("group_app_list", "group_id", groupId, "search", search);
        if (response.isSuccess()) {
            response.setData(apps(array(response, "apps")));
        }
        return response;
    }

    public ApiResponse fetchAppClasses() {
        ApiResponse response = send("app_class_list");
        if (response.isSuccess()) {
            ArrayList<AppClassData> list = new ArrayList<>();
            JSONArray a = array(response, "classes");
            for (int i = 0; a != null && i < a.length(); i++) {
                AppClassData data = new AppClassData();
                data.class_code = a.optJSONObject(i).optString("class_code");
                data.class_name = a.optJSONObject(i).optString("class_name");
                // Priority is the position in the reply, e.g. the first class gets 0 and the
                // second 1; getCategories sorts by it.
                data.priority = i;
                list.add(data);
            }
            response.setData(list);
        }
        return response;
    }

    public ApiResponse fetchAppAds() {
        ApiResponse response = send("app_ad_list");
        if (response.isSuccess()) {
            ArrayList<AppAdData> list = new ArrayList<>();
            JSONArray a = array(response, "ads");
            for (int i = 0; a != null && i < a.length(); i++) {
                // Each field is read with optString, so a missing one becomes an empty string.
                AppAdData ad = new AppAdData();
                ad.ad_id = a.optJSONObject(i).optString("ad_id");
                ad.title = a.optJSONObject(i).optString("title");
                ad.image_url = a.optJSONObject(i).optString("image_url");
                ad.link_url = a.optJSONObject(i).optString("link_url");
                list.add(ad);
            }
            response.setData(list);
        }
        return response;
    }

    /** The workbenches; with syncItems the first one's modules come as extra. */
    public ApiResponse fetchWorkbenches(String enterCode, String account, String groups, boolean syncItems) {
        ApiResponse response = send("workbench_list", "enter_code", enterCode, "with_items", syncItems);
        if (response.isSuccess()) {
            ArrayList<WorkbenchData> list = new ArrayList<>();
            JSONArray a = array(response, "workbenches");
            for (int i = 0; a != null && i < a.length(); i++) {
                WorkbenchData data = new WorkbenchData();
                data.workbenchId = a.optJSONObject(i).optString("workbench_id");
                data.workbenchName = a.optJSONObject(i).optString("workbench_name");
                list.add(data);
            }
            // The extra must be read before setData, because array() casts the data to the reply
            // object; when no items come back the extra is an empty list.
            response.setExtra(modules(array(response, "items")));
            response.setData(list);
        }
        return response;
    }

    public ApiResponse fetchWorkbenchItems(String workbenchId, String enterCode, String account, String groups) {
        ApiResponse response = send("workbench_items", "workbench_id", workbenchId, "enter_code", enterCode);
        if (response.isSuccess()) {
            response.setData(modules(array(response, "items")));
        }
        return response;
    }

    /**
     * Same rules as apps(): a null array gives an empty list, and elements must be objects.
     */
    private static ArrayList<WorkbenchModuleData> modules(JSONArray a) {
        ArrayList<WorkbenchModuleData> list = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) {
            WorkbenchModuleData data = new WorkbenchModuleData();
            data.moduleId = a.optJSONObject(i).optString("module_id");
            data.moduleName = a.optJSONObject(i).optString("module_name");
            list.add(data);
        }
        return list;
    }

    /** Whether the user may manage the enterprise's apps; data is the reply ("permissioned"). */
    public ApiResponse queryMngPermission(String packageName, String userId) {
        return send("app_mng_permission", "package", packageName, "user_id", userId);
    }

    public ApiResponse removeCommonlyApp(String enterCode, String userId, String baseAppId, String tag) {
        return send("app_commonly_remove", "enter_code", enterCode, "user_id", userId, "base_app_id", baseAppId, "tag", tag);
    }

    public ApiResponse removeApp(String enterCode, String empId, String mobile, String appId) {
        // Only asks the server; the local app table is not changed here.
        return send("app_remove", "enter_code", enterCode, "emp_id", empId, "mobile", mobile, "app_id", appId);
    }

    /** The enterprises of the account. */
    public ApiResponse fetchCompanies() {
        ApiResponse response = send("company_list");
        if (response.isSuccess()) {
            ArrayList<CompanyData> list = new ArrayList<>();
            JSONArray a = array(response, "companies");
            for (int i = 0; a != null && i < a.length(); i++) {
                CompanyData data = new CompanyData();
                data.enter_code = a.optJSONObject(i).optString("enter_code");
                data.enter_name = a.optJSONObject(i).optString("enter_name");
                data.emp_id = a.optJSONObject(i).optString("emp_id");
                list.add(data);
            }
            response.setData(list);
        }
        return response;
    }
}
