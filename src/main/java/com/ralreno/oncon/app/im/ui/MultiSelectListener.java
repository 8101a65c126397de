package com.ralreno.oncon.app.im.ui;

/** Asked to show the multi-select bar (forward, delete). */
public interface MultiSelectListener {

    void showMultiSelectBar(int type);
}
