/*
 * Builds, shows and returns the dialog so the caller can dismiss it, with the message and button
 * texts given as string resource ids. When the dialog is cancelable, cancelling it with back calls
 * neither callback method.
 */
package com.ralreno.core.util;

import android.app.Activity;
import android.app.AlertDialog;

/** Asks a question with two buttons. */
public class DialogUtil {

    public static AlertDialog showDialog(Activity activity, int message, int negative, int positive,
            boolean cancelable, final DialogCallback callback) {
        AlertDialog dialog = new AlertDialog.Builder(activity).setMessage(message).setCancelable(cancelable)
                .setNegativeButton(negative, (d, w) -> callback.onNegative())
                .setPositiveButton(positive, (d, w) -> callback.onPositive())
                .create();
        dialog.show();
        return dialog;
    }
}
