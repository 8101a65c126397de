/*
 * Copies the key text's UTF-8 bytes into an 8-byte DES key, cutting a longer key and padding a
 * shorter one with zeros, so only the first 8 bytes count and two keys that share them behave the
 * same. Data is UTF-8 text encrypted with PKCS5 padding and carried as single-line standard
 * Base64. encrypt throws IllegalStateException on failure, while decrypt returns "" for a wrong
 * key, bad Base64 or broken padding.
 */
package com.ralreno.core.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES with a key string, as the backend uses for the passwords it hands to the app; the data is
 * Base64 text.
 */
public class DesUtil {

    public static String encrypt(String data, String key) {
        try {
            return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes(StandardCharsets.UTF_8)),
                    Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Returns "" when the data was not made with this key. */
    public static String decrypt(String data, String key) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(data, Base64.NO_WRAP)),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
        c.init(mode, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 8), "DES"));
        return c;
    }
}
