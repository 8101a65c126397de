/*
 * Turns a picker result into file paths. file: URIs are used as they are, while other URIs are
 * copied into the given folder under their display name, and the copy's path is returned.
 * getFilePaths takes the primary URI first, then every clip item that differs from it, so an item
 * reported in both places appears once. GalleryUtil uses getPath for single images.
 */
package com.ralreno.core.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/** The files a document picker returned, as local paths. */
public class FileUriUtil {

    public static Uri getUri(Intent data) {
        return data.getData();
    }

    /** The file of the result's uri and of every other item the picker returned, copied into dir when not local. */
    public static List<String> getFilePaths(Context context, Intent data, String dir) {
        List<String> paths = new ArrayList<>();
        Uri uri = getUri(data);
        if (uri != null) {
            paths.add(getPath(context, uri, dir));
        }
        // The loop ends at once when the result carries no clip data.
        for (int i = 0; data.getClipData() != null && i < data.getClipData().getItemCount(); i++) {
            if (!data.getClipData().getItemAt(i).getUri().equals(uri)) {
                paths.add(getPath(context, data.getClipData().getItemAt(i).getUri(), dir));
            }
        }
        return paths;
    }

    static String getPath(Context context, Uri uri, String dir) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // The last path segment remains the name when the resolver gives no display name.
        String name = uri.getLastPathSegment();
        try (Cursor c = context.getContentResolver().query(uri, null, null, null, null)) {
            if (c != null && c.moveToFirst() && c.getColumnIndex(OpenableColumns.DISPLAY_NAME) >= 0) {
                name = c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME));
            }
        } catch (Exception e) {
            Log.logException(e);
        }
        // getName keeps only the last component, so the copy always lands directly in dir, and a
        // later file of the same name overwrites an earlier one. A null name becomes the text
        // "null".
        File file = new File(dir, new File(String.valueOf(name)).getName());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             FileOutputStream out = new FileOutputStream(file)) {
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) {
                out.write(b, 0, n);
            }
        } catch (Exception e) {
            Log.logException(e);
        }
        return file.getAbsolutePath();
    }
}
