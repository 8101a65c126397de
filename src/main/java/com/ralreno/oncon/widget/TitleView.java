package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralreno.oncon.R;

/**
 * A screen's title bar; its buttons (common_title_TV_left/right) are children in the layout.
 */
public class TitleView extends LinearLayout {

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRightImgVisible(boolean visible) {
        findViewById(R.id.common_title_TV_right).setVisibility(visible ? VISIBLE : GONE);
    }

    public void setRightImg(int resId) {
        ((ImageView) findViewById(R.id.common_title_TV_right)).setImageResource(resId);
    }
}
