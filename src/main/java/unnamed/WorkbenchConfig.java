package unnamed;

import android.content.Context;

import com.ralreno.oncon.application.MyApplication;

/**
 * Addresses of the web pages the workbench links to, as the backend configured them for the
 * enterprise; "" when none is set.
 */
public class WorkbenchConfig {

    private static WorkbenchConfig instance;

    public static synchronized WorkbenchConfig getInstance(Context context) {
        if (instance == null) {
            instance = new WorkbenchConfig();
        }
        return instance;
    }

    public String getUrl(String key) {
        return MyApplication.getInstance().getSharedPreferences("workbench_config", Context.MODE_PRIVATE).getString(key, "");
    }
}
