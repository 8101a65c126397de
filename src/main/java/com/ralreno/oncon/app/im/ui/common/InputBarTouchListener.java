/*
 * On each touch-down on the list, asks the input bar to close its panel through handleBack.
 */
package com.ralreno.oncon.app.im.ui.common;

import android.view.MotionEvent;
import android.view.View;

/** Touching the message list closes the input bar's panel. */
public class InputBarTouchListener implements View.OnTouchListener {

    private final IMMessageInputBar inputBar;

    public InputBarTouchListener(IMMessageInputBar inputBar) {
        this.inputBar = inputBar;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            inputBar.handleBack();
        }
        // Returning false leaves the touch to the list, so scrolling and row taps still work.
        return false;
    }
}
