/*
 * Builds a vertical list of text rows inside a focusable, full-width PopupWindow; callers add
 * items, then show it at a location and dismiss it.
 */
package com.ralreno.oncon.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A menu that slides up from the bottom of the screen, one text item per action.
 */
public class BottomMenuPopup {

    private final LinearLayout items;
    private final PopupWindow window;

    public BottomMenuPopup(Activity activity) {
        items = new LinearLayout(activity);
        items.setOrientation(LinearLayout.VERTICAL);
        items.setBackgroundColor(0xFFFFFFFF);
        // The final true makes the window focusable, so it takes key input such as Back while
        // shown.
        window = new PopupWindow(items, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    }

    /**
     * Items show in the order they are added, and highlight changes only the text colour; the
     * listener is called as given, so it must dismiss the popup itself if that is wanted.
     */
    public void addItem(int textRes, View.OnClickListener listener, boolean highlight) {
        TextView item = new TextView(items.getContext());
        item.setText(textRes);
        // setPadding takes pixels, so the padding looks larger or smaller with screen density.
        item.setPadding(32, 32, 32, 32);
        item.setTextColor(highlight ? 0xFFD32F2F : 0xFF212121);
        item.setOnClickListener(listener);
        items.addView(item);
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        window.showAtLocation(parent, gravity, x, y);
    }

    public boolean isShowing() {
        return window.isShowing();
    }

    public void dismiss() {
        window.dismiss();
    }
}
