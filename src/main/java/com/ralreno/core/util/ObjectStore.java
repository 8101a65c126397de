/*
 * Writes one object with Java serialization to a named file under the app's files directory,
 * replacing what that file held.
 */
package com.ralreno.core.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

/** Keeps a serializable bean in a file of the app's files directory. */
public class ObjectStore {

    public static void save(Object bean, String fileName, Context context) throws Exception {
        // A bean that is not Serializable, or an I/O failure, throws to the caller; the stream is
        // closed either way.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(context.getFilesDir(), fileName)))) {
            out.writeObject(bean);
        }
    }
}
