/*
 * A LinearLayout title bar that keeps the children its layout declares or, when there are none,
 * inflates title_view and puts android:text in the title. After inflation the common parts are
 * exposed as fields, and the setters look views up by the shared common_title ids on each call.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;

/**
 * A screen's title bar. Its buttons (common_title_TV_left/right, which the screen's onClick gets)
 * are children given in the layout; a title bar given none gets the back button and the title
 * (android:text in the layout or setTitle).
 */
public class TitleView extends LinearLayout {

    private final CharSequence text;

    /** Parts a layout may give: the title with its subtitle, the right button and image. */
    public LinearLayout titleLayout;
    public TextView titleTextView;
    public TextView subtitleView;
    public View rightButton;
    public ImageView rightImageView;

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads android:text once from the layout attributes; a missing attribute gives null.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        text = a.getText(0);
        // recycle returns the TypedArray to the pool, so it must not be used after this line.
        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The default layout is inflated only when the layout gave no children, so a custom title
        // bar keeps its own views and must use the same ids for the lookups below.
        if (getChildCount() == 0) {
            LayoutInflater.from(getContext()).inflate(R.layout.title_view, this, true);
            ((TextView) findViewById(R.id.common_title_TV_title)).setText(text);
        }
        // Looked up after any inflation, so the fields point at the given or the default children;
        // each field is null when its id is absent.
        titleLayout = findViewById(R.id.common_title_layout);
        titleTextView = findViewById(R.id.common_title_TV_title);
        subtitleView = findViewById(R.id.common_title_subtitle);
        rightButton = findViewById(R.id.common_title_TV_right);
        rightImageView = findViewById(R.id.common_title_IV_right);
    }

    /**
     * Looks the title view up on each call, so it also works for given children that use
     * common_title_TV_title.
     */
    public void setTitle(String title) {
        ((TextView) findViewById(R.id.common_title_TV_title)).setText(title);
    }

    public void setLeftImageOnClickListener(OnClickListener listener) {
        findViewById(R.id.common_title_TV_left).setOnClickListener(listener);
    }

    public void setRightImgVisible(boolean visible) {
        // GONE removes the right button from the layout, not just from view.
        findViewById(R.id.common_title_TV_right).setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * The view with id common_title_TV_right must be an ImageView for this cast to hold.
     */
    public void setRightImg(int resId) {
        ((ImageView) findViewById(R.id.common_title_TV_right)).setImageResource(resId);
    }
}
