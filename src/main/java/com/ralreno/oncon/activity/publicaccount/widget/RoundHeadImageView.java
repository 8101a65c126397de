/*
 * Draws the image clipped to the largest circle that fits centred in the view.
 */
package com.ralreno.oncon.activity.publicaccount.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/** A head picture clipped to a circle. */
public class RoundHeadImageView extends ImageView {

    private final Path clip = new Path();

    public RoundHeadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is reset and rebuilt on every draw, so a size change is picked up. The radius
        // is half the shorter side: an 80 by 60 view gets a circle of radius 30 centred at (40,
        // 30).
        clip.reset();
        clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        canvas.clipPath(clip);
        super.onDraw(canvas);
    }
}
