/*
 * Plain holder: the local file path and a type code, which defaults to 0, a picture.
 */
package com.ralreno.oncon.data;

/** A picture (type 0) or a video thumbnail (type 1) to upload, by its local path. */
public class ImageTextViewData {

    public String image_localpath;
    public int type;
}
