/*
 * An item counts as a video exactly when videoPath is non-null, whatever path and thumbPath hold.
 */
package com.ralreno.oncon.activity.fc.selectimage;

/** One picked picture, or a video with its thumbnail. */
public class SelectImageData {

    public String path;
    public String thumbPath;
    public String videoPath;
    /** Send the picture uncompressed. */
    public boolean original;

    public boolean isVideo() {
        return videoPath != null;
    }
}
