/*
 * A text view that shows itself with a count of new messages and hides itself on request.
 */
package com.ralreno.oncon.app.im.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ralreno.oncon.R;

/** "n new messages" over the chat's list while its last rows are not in view. */
public class IMMessageMsgPop extends TextView {

    public IMMessageMsgPop(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show(int count) {
        // The count fills the placeholder in the app_im_new_msg string.
        setText(getResources().getString(R.string.app_im_new_msg, count));
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
