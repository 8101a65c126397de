package com.ralreno.oncon.activity.appcenter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The entry to manage the enterprise's apps, shown to users with the management permission. */
public class MngView extends TextView {

    public MngView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(com.ralreno.oncon.R.string.app_center_manage);
    }
}
