/*
 * An AlertDialog whose setters take resource ids. The button setters accept View click listeners,
 * and each listener is handed the dialog's own button view.
 */
package com.ralreno.oncon.app.team;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;

/**
 * A prompt about teams and groups: a picture, a title, a message and two buttons, each closing it.
 */
public class TeamPromptDialog extends AlertDialog {

    public TeamPromptDialog(Activity activity) {
        super(activity);
    }

    public void setImage(int resId) {
        ImageView image = new ImageView(getContext());
        image.setImageResource(resId);
        // setView holds a single view, so a later setImage call replaces the earlier picture.
        setView(image);
    }

    public void setMessage(int resId) {
        setMessage(getContext().getString(resId));
    }

    public void setNegativeButton(int resId, View.OnClickListener listener) {
        setButton(BUTTON_NEGATIVE, resId, listener);
    }

    public void setPositiveButton(int resId, View.OnClickListener listener) {
        setButton(BUTTON_POSITIVE, resId, listener);
    }

    /**
     * Wraps the View listener in a dialog click listener. AlertDialog closes itself after a button
     * click whether or not a listener was given.
     */
    private void setButton(final int which, int resId, final View.OnClickListener listener) {
        setButton(which, getContext().getString(resId), (dialog, w) -> {
            if (listener != null) {
                // getButton(which) returns the button that was clicked, so the listener receives
                // that button as its view.
                listener.onClick(getButton(which));
            }
        });
    }
}
