/*
 * Inflates the title-bar layout into itself and keeps the left and right containers, their images
 * and the centre text. Setters change the text, the images and the visibility of each.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;

/**
 * A screen's title bar: a left button (back), the title and a right button.
 */
public class CustomWebTitleView extends LinearLayout {

    public View leftLayout;
    public View rightLayout;
    private final ImageView leftImage;
    private final ImageView rightImage;
    private final TextView title;

    public CustomWebTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaching to this with true makes the layout's views children, so the findViewById calls
        // below find them; an id missing from custom_web_title leaves its field null.
        LayoutInflater.from(context).inflate(R.layout.custom_web_title, this, true);
        leftLayout = findViewById(R.id.yxTitle_Left_LL_RL);
        rightLayout = findViewById(R.id.yxTitle_Right_LL_RLRight);
        leftImage = findViewById(R.id.yxTitle_Left_LL);
        rightImage = findViewById(R.id.yxTitle_Right_IV);
        title = findViewById(R.id.yxTitle_center_TV);
    }

    public void setYxTitleCenterTxt(String text) {
        title.setText(text);
    }

    public void setLeftViewImgOfLeftLLVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden image gives up its space.
        leftImage.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setLeftViewOfLeftLL(int resId) {
        leftImage.setImageResource(resId);
        // Setting a left image always shows it again, even after it was hidden.
        leftImage.setVisibility(VISIBLE);
    }

    public void setRightViewOfRightLLVisible(boolean visible) {
        // Hides the whole right container, whereas setRightViewOfRightLL changes only the image
        // and leaves visibility alone.
        rightLayout.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setRightViewOfRightLL(int resId) {
        rightImage.setImageResource(resId);
    }
}
