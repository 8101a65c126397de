package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;

/**
 * A screen's title bar: a back button on the left (common_title_TV_left) and the title.
 */
public class TitleView extends LinearLayout {

    private final TextView title;

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.title_view, this, true);
        title = findViewById(R.id.common_title_TV_center);
        title.setText(attrs == null ? null : context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text}).getText(0));
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setLeftImageOnClickListener(View.OnClickListener listener) {
        findViewById(R.id.common_title_TV_left).setOnClickListener(listener);
    }
}
