/*
 * Runs the refresh steps one after another on a new thread, and can schedule that run after a
 * delay from the main thread.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.ralreno.oncon.application.MyApplication;

import java.util.List;

/**
 * The user's pull-to-refresh: syncs the company list (which may store the user's enterprise), then
 * the app centre from the backend, then tells the "LISTENER_SYNC_COMPANYLIST" listeners the
 * categories now held (onLoadResult).
 */
public class RefreshHelper {

    public static void refresh() {
        new Thread(() -> {
            // The steps run in this order on the worker thread, so the categories are read only
            // after both syncs return.
            LoadScheduler.loadCompanies();
            AppDataSyncer.syncAll();
            ApiResponse response = new ApiResponse();
            // The response is built here with status "0" and the locally held categories, whatever
            // the syncs returned.
            response.setStatus("0");
            response.setData(new AppDataManager(AccountSession.getInstance().getDatabase()).getCategories());
            List<Object> listeners = MyApplication.getInstance().getListeners("LISTENER_SYNC_COMPANYLIST");
            // Listeners run on this worker thread, not the main thread, and every object
            // registered under the key must be a NotiListener or the cast throws.
            for (Object listener : listeners) {
                ((NotiListener) listener).onLoadResult(response);
            }
        }).start();
    }

    public static void refreshDelayed(boolean force, int delayMillis) {
        // The delay is counted on the main looper; refresh then moves the work off it onto its own
        // thread.
        new Handler(Looper.getMainLooper()).postDelayed(RefreshHelper::refresh, delayMillis);
    }
}
