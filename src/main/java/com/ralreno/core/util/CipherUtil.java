/*
 * Hashes the key text with SHA-256 and uses its first 16 bytes as an AES-128 key, so any key text
 * works and the same text always gives the same key. Text is UTF-8 encoded, encrypted with PKCS5
 * padding and written as CodecUtil's URL-safe Base64, and decrypt reverses each step. The
 * one-argument methods use AppConfig.CIPHER_KEY.
 */
package com.ralreno.core.util;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric AES encryption of text with a key string; encrypt's output is Base64 text that
 * decrypt turns back. Empty or null text passes through unchanged.
 */
public class CipherUtil {

    public static String encrypt(String text) {
        return encrypt(text, AppConfig.CIPHER_KEY);
    }

    public static String decrypt(String text) {
        return decrypt(text, AppConfig.CIPHER_KEY);
    }

    public static String encrypt(String text, String key) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        try {
            return CodecUtil.encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            // Encryption failures surface as an unchecked exception, whereas decrypt hides its
            // failures by returning "".
            throw new IllegalStateException(e);
        }
    }

    /**
     * This form has no null or empty check: null data throws, and empty data gives one 16-byte
     * padding block.
     */
    public static byte[] encrypt(byte[] data, String key) throws Exception {
        return cipher(Cipher.ENCRYPT_MODE, key).doFinal(data);
    }

    /** Returns "" when the text was not made by encrypt with this key. */
    public static String decrypt(String text, String key) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        try {
            return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(CodecUtil.decode(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        byte[] k = Arrays.copyOf(CodecUtil.hash(key.getBytes(StandardCharsets.UTF_8)), 16);
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(mode, new SecretKeySpec(k, "AES"));
        return c;
    }
}
