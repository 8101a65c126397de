/*
 * An ImageView that, given a mobile number, shows that number's bitmap from HeadBitmapData, or the
 * default picture.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.HeadBitmapData;

/**
 * A person's head picture, or the default picture while none is loaded.
 */
public class HeadImageView extends ImageView {

    public HeadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMobile(String mobile) {
        Bitmap bitmap = HeadBitmapData.getInstance().getBitmap(mobile);
        // The default is set whenever no bitmap is found, so a reused view never keeps the
        // previous person's picture.
        if (bitmap != null) {
            setImageBitmap(bitmap);
        } else {
            setImageResource(R.drawable.defaultpic);
        }
    }
}
