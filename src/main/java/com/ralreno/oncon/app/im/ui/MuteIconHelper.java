package com.ralreno.oncon.app.im.ui;

import com.ralreno.oncon.R;
import com.ralreno.oncon.widget.TitleView;

/** The muted mark beside a chat's title. */
public class MuteIconHelper {

    public static void show(TitleView title) {
        title.titleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.app_im_mute, 0);
    }

    public static void hide(TitleView title) {
        title.titleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }
}
