/*
 * A Dialog whose content is the loading_dialog layout, with setters for its message by resource id
 * or by text.
 */
package com.ralreno.oncon.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.ralreno.oncon.R;

/**
 * The app's progress dialog: a spinner and a message.
 */
public class LoadingDialog extends Dialog {

    /** The context the dialog was made for. */
    public Context context;

    private final TextView message;

    public LoadingDialog(Context context) {
        super(context);
        this.context = context;
        setContentView(R.layout.loading_dialog);
        // The layout must contain loading_message, because both setters write to this view.
        message = findViewById(R.id.loading_message);
    }

    public void setMessage(int resId) {
        message.setText(resId);
    }

    public void setMessage(CharSequence text) {
        message.setText(text);
    }
}
