/*
 * Encodes and decodes with the same flags, so decode expects the URL-safe alphabet, and produces
 * SHA-256 digests. CipherUtil and CryptoUtil build their AES keys from this hash, and CipherUtil
 * encodes its output with this encoding.
 */
package com.ralreno.core.util;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CodecUtil {

    /** Bytes as URL-safe Base64 text with no padding or line breaks, usable as a key. */
    public static String encodeToString(byte[] data) {
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    /** SHA-256 of the bytes. */
    public static byte[] hash(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
