/*
 * A centred text view showing a fixed prompt string over an opaque white background; it has only
 * the context constructor, so it is built in code.
 */
package com.ralreno.oncon.app.team;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.ralreno.oncon.R;

/** Covers the app centre for a user without an enterprise, saying so. */
public class NoEnterAccountPromptView extends TextView {

    public NoEnterAccountPromptView(Context context) {
        super(context);
        setText(R.string.no_enter_account_prompt);
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xFFFFFFFF);
    }
}
