/*
 * A result without a URI gives null; otherwise FileUriUtil copies the content into the shared
 * cache folder.
 */
package com.ralreno.core.util;

import android.content.Context;
import android.content.Intent;

import unnamed.StoragePath;

/** The picture the gallery returned, as a local path. */
public class GalleryUtil {

    public static String getImagePath(Context context, Intent data) {
        return data.getData() == null ? null : FileUriUtil.getPath(context, data.getData(), StoragePath.getCacheDir());
    }
}
