/*
 * Subclasses keep the screen's context and may call the helpers here from any thread; each UI
 * action is posted to the main looper and runs there in the order posted. The constructor calls
 * the initDatabase and initCache hooks, which therefore run before a subclass's own fields are
 * assigned. Progress dialogs are kept one per context in a static map. Show and dismiss from any
 * controller of the same screen therefore act on the same dialog.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.oncon.widget.LoadingDialog;

import java.util.WeakHashMap;

/**
 * Base of the controllers behind the screens: the screen's context, and toasts, messages and the
 * progress dialog, which may be asked for from worker threads and are shown on the main thread.
 */
public class BaseController {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final WeakHashMap<Context, LoadingDialog> dialogs = new WeakHashMap<>();

    protected Context context;

    public BaseController(Context context) {
        this.context = context;
        // Overrides run before the subclass constructor body, so they must not rely on fields it
        // sets.
        initDatabase();
        initCache();
    }

    public void showToast(int resId) {
        showToast(context.getString(resId));
    }

    public void showToast(final String message) {
        mainHandler.post(() -> Toast.makeText(context, message, Toast.LENGTH_SHORT).show());
    }

    /** A message to the user (the server's answer, an error). */
    public void showMessage(String message) {
        showToast(message);
    }

    /** A message with a title, in a dialog over the screen (a toast without one). */
    public void showAlert(final String title, final String message) {
        // Only an Activity can host the dialog; any other context falls back to a toast of the
        // message alone.
        if (!(context instanceof Activity)) {
            showMessage(message);
            return;
        }
        mainHandler.post(() -> new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show());
    }

    public void showLoading(int resId, boolean cancelable) {
        showProgressDialog(context, resId, cancelable);
    }

    public void hideLoading() {
        dismissProgressDialog(context);
    }

    /** The progress dialog over the given screen; cancelling it calls onCancel. */
    public void showProgress(Context context, int resId, boolean cancelable, DialogInterface.OnCancelListener onCancel) {
        showProgressDialog(context, resId, cancelable, onCancel);
    }

    public void hideProgress() {
        hideLoading();
    }

    /** A request's outcome under its title: succeeded, or failed with the server's message. */
    public void showResult(String title, ApiResponse response) {
        if (response.isSuccess()) {
            // Example: title Save and failure message timeout give Save, the fail text, then ":
            // timeout"; an empty message adds nothing.
            showMessage(title + " " + context.getString(R.string.success));
        } else {
            showMessage(title + " " + context.getString(R.string.fail)
                    + (TextUtils.isEmpty(response.getMessage()) ? "" : ": " + response.getMessage()));
        }
    }

    public static void showProgressDialog(final Context context, final int resId, final boolean cancelable) {
        showProgressDialog(context, resId, cancelable, null);
    }

    private static void showProgressDialog(final Context context, final int resId, final boolean cancelable,
                                           final DialogInterface.OnCancelListener onCancel) {
        // A non-Activity context shows nothing, so showLoading on such a controller is silent.
        if (!(context instanceof Activity)) {
            return;
        }
        mainHandler.post(() -> {
            // Checked inside the post, since the screen may finish between the call and the run.
            if (((Activity) context).isFinishing()) {
                return;
            }
            LoadingDialog dialog = dialogs.get(context);
            // A second show reuses the dialog and only updates its message, cancelable flag and
            // listener; a null listener clears the earlier one.
            if (dialog == null) {
                dialog = new LoadingDialog(context);
                dialogs.put(context, dialog);
            }
            dialog.setMessage(resId);
            dialog.setCancelable(cancelable);
            dialog.setOnCancelListener(onCancel);
            dialog.show();
        });
    }

    public static void dismissProgressDialog(final Context context) {
        mainHandler.post(() -> {
            // Removing the entry means the next show builds a new dialog.
            LoadingDialog dialog = dialogs.remove(context);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        });
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        release();
    }

    /** Frees what the controller holds; the screen calls it when it goes. */
    public void release() {
        // Subclasses that override release should keep this call so the screen's dialog is closed.
        hideLoading();
    }

    /** Opens the local data the controller works on. */
    protected void initDatabase() {
    }

    /** Fills the controller's caches. */
    protected void initCache() {
    }
}
