/*
 * Holds only the callback interface told when the shown emoji group changes.
 */
package com.ralreno.oncon.adapter;

/** The emoji panel's pages. */
public class GridViewFaceAdapter {

    /** Told when another emoji group is shown. */
    public interface FaceGroupListener {
        void onFaceGroupChanged();
    }
}
