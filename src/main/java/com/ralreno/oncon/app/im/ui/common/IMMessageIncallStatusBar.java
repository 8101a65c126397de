package com.ralreno.oncon.app.im.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The bar over a chat telling of the SIP call in progress. */
public class IMMessageIncallStatusBar extends TextView {

    public IMMessageIncallStatusBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
