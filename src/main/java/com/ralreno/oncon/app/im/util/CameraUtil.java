/*
 * Returns one fixed file in the cache directory, so each new photo overwrites the last.
 */
package com.ralreno.oncon.app.im.util;

import java.io.File;

import unnamed.StoragePath;

/** Where the camera writes the chat's photo. */
public class CameraUtil {

    public static String getPhotoPath() {
        return new File(StoragePath.getCacheDir(), "camera_photo.jpg").getAbsolutePath();
    }
}
