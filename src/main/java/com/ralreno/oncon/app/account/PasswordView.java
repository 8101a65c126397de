/*
 * Wraps one full-width EditText whose input is masked as a password. setHint forwards a string
 * resource to it, and getText returns its current content as a String. Callers can also reach the
 * field directly through editText.
 */
package com.ralreno.oncon.app.account;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * A password field.
 */
public class PasswordView extends LinearLayout {

    public final EditText editText;

    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setHint(int resId) {
        editText.setHint(resId);
    }

    public String getText() {
        return editText.getText().toString();
    }
}
