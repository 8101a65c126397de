/*
 * Fetches the company list on a background thread, one fetch at a time. When the fetched enter
 * codes differ from the stored ones, it saves the list and asks the sync listeners to reload.
 */
package unnamed;

import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.CompanyData;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Loads the user's company list from the backend in the background, one load at a time; when the
 * list changed, the "LISTENER_SYNC_COMPANYLIST" listeners are asked to reload (onReloadRequest).
 */
public class LoadScheduler {

    private static final AtomicBoolean loading = new AtomicBoolean(false);

    public static void load(boolean isNotice) {
        // compareAndSet makes a call that arrives while a load runs return at once, so such calls
        // are dropped rather than queued.
        if (loading.compareAndSet(false, true)) {
            new Thread(() -> {
                try {
                    loadCompanies();
                } finally {
                    // Cleared in finally so an exception in loadCompanies cannot block every later
                    // load.
                    loading.set(false);
                }
            }).start();
        }
    }

    static void loadCompanies() {
        ApiResponse response = new AppRequest(MyApplication.getInstance()).fetchCompanies();
        if (!response.isSuccess()) {
            return;
        }
        CompanyManager manager = new CompanyManager(AccountSession.getInstance().getDatabase());
        List<CompanyData> old = manager.getCompanies();
        @SuppressWarnings("unchecked")
        List<CompanyData> list = (List<CompanyData>) response.getData();
        // With no enterprise chosen yet, the first company in the fetched list becomes the current
        // one.
        if (MyApplication.getInstance().mPreferencesMan.getEnterCodeRaw().isEmpty() && !list.isEmpty()) {
            select(list.get(0));
        }
        // Compares enter codes position by position: old [A, B] and new [A, C] differ at index 1.
        // A mere reorder also counts as a change, while changes to other fields do not.
        boolean changed = old.size() != list.size();
        for (int i = 0; !changed && i < list.size(); i++) {
            changed = !old.get(i).enter_code.equals(list.get(i).enter_code);
        }
        if (changed) {
            manager.saveCompanies(list);
            for (Object listener : MyApplication.getInstance().getListeners("LISTENER_SYNC_COMPANYLIST")) {
                ((NotiListener) listener).onReloadRequest();
            }
        }
    }

    /** Makes the enterprise the user's current one, with the user's emp id there. */
    public static void select(CompanyData company) {
        MyApplication.getInstance().mPreferencesMan.setEmpId(company.emp_id);
        MyApplication.getInstance().mPreferencesMan.setEnterCode(company.enter_code);
    }
}
