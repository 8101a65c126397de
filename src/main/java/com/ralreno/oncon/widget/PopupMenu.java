/*
 * Inflates popup_menu into a focusable, wrap-content PopupWindow and forwards taps on the scan and
 * chip items to one listener, passing the tapped view's id.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.ralreno.oncon.R;

/**
 * The title bar's drop-down menu (scan, NFC chip); tells which item was tapped by its view id.
 */
public class PopupMenu {

    public interface OnItemClickListener {
        void onItemClick(int viewId);
    }

    private final PopupWindow window;
    private OnItemClickListener listener;

    public PopupMenu(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.popup_menu, null);
        window = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        for (int id : new int[]{R.id.scan_TV, R.id.chip_TV}) {
            // The listener field is read when the tap happens, not when the menu is built, so it
            // can be set after construction.
            view.findViewById(id).setOnClickListener(v -> listener.onItemClick(v.getId()));
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void show(View anchor) {
        // Shown below the anchor; the menu does not dismiss itself after a tap.
        window.showAsDropDown(anchor);
    }

    public void dismiss() {
        window.dismiss();
    }
}
