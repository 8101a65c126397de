/*
 * An AlertDialog with a fixed default title and helpers that take resource ids for the message and
 * buttons; the positive button's visibility is kept in a field and applied when the dialog starts.
 */
package com.ralreno.oncon.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.ralreno.oncon.R;

/**
 * The app's question dialog: a title (which may be hidden), a message and up to two buttons.
 */
public class CommonDialog extends AlertDialog {

    /**
     * Kept until onStart because AlertDialog creates its buttons only when it is shown; getButton
     * returns null before that.
     */
    private int positiveVisibility = View.VISIBLE;

    public CommonDialog(Context context) {
        super(context);
        setTitle(R.string.common_dialog_title);
    }

    public void setTitleVisibility(int visibility) {
        // VISIBLE restores the default title, not a custom one, and any other value sets a null
        // title.
        setTitle(visibility == View.VISIBLE ? getContext().getString(R.string.common_dialog_title) : null);
    }

    public void setMessage(int resId) {
        setMessage(getContext().getString(resId));
    }

    public void setNegativeButton(int resId, OnClickListener listener) {
        setButton(BUTTON_NEGATIVE, getContext().getString(resId), listener);
    }

    public void setPositiveButton(int resId, OnClickListener listener) {
        setButton(BUTTON_POSITIVE, getContext().getString(resId), listener);
    }

    public void setPositiveButtonVisibility(int visibility) {
        positiveVisibility = visibility;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Checked because a dialog without a positive button has no such button to hide or show.
        if (getButton(BUTTON_POSITIVE) != null) {
            getButton(BUTTON_POSITIVE).setVisibility(positiveVisibility);
        }
    }
}
