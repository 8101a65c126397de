package com.ralreno.oncon.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;

/**
 * A screen's title bar: the back button (id common_title_TV_left, which the screen's onClick gets)
 * and the title, given by android:text in the layout or by setTitle.
 */
public class TitleView extends LinearLayout {

    private TextView leftView;
    private TextView titleView;

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.title_view, this, true);
        leftView = (TextView) findViewById(R.id.common_title_TV_left);
        titleView = (TextView) findViewById(R.id.common_title_TV_title);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        titleView.setText(a.getText(0));
        a.recycle();
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setLeftImageOnClickListener(OnClickListener listener) {
        leftView.setOnClickListener(listener);
    }
}
