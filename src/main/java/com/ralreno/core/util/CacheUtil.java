/*
 * Stores an object with Java serialisation in a file named by the key inside the context's cache
 * folder, and reads or deletes it by the same key. Failures are absorbed: save logs them and drops
 * the write, and load returns null for a missing file, an incompatible class or any other error.
 */
package com.ralreno.core.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps serialisable objects in files of the app's cache folder, by key.
 */
public class CacheUtil {

    public static void save(Object obj, String key, Context context) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(key, context)))) {
            out.writeObject(obj);
        } catch (Exception e) {
            Log.logException(e);
        }
    }

    /** The object saved under the key, or null. */
    public static Object load(String key, Context context) {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file(key, context)))) {
            return in.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    public static void delete(String key, Context context) {
        // Returns quietly when no file exists for the key.
        file(key, context).delete();
    }

    private static File file(String key, Context context) {
        return new File(context.getCacheDir(), key);
    }
}
