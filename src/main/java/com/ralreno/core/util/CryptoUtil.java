/*
 * Runs AES with PKCS5 padding on raw bytes, with the key derived as CipherUtil derives it: the
 * first 16 bytes of the SHA-256 of the key text. Bytes from one class therefore decrypt with the
 * other under the same key. The byte methods without a key use AppConfig.CIPHER_KEY. The token
 * form joins number, uid and password with colons before encrypting under the caller's key. Any
 * cipher failure, including a wrong key on decrypt, becomes an IllegalStateException.
 */
package com.ralreno.core.util;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the work-number password before it is sent: AES with the app's key, then encoded as
 * text.
 */
public class CryptoUtil {

    public static byte[] encrypt(byte[] data) {
        return run(Cipher.ENCRYPT_MODE, data);
    }

    public static byte[] decrypt(byte[] data) {
        return run(Cipher.DECRYPT_MODE, data);
    }

    public static String encode(byte[] data) {
        return CodecUtil.encodeToString(data);
    }

    /** A sign-in token for a web page: the number, user id and password, encrypted with the key. */
    public static byte[] encrypt(String number, String uid, String pwd, String key) {
        return run(Cipher.ENCRYPT_MODE, (number + ":" + uid + ":" + pwd).getBytes(StandardCharsets.UTF_8), key);
    }

    /** The MD5 of the text, in hex. */
    public static String md5(String text) {
        // The result is always 32 lower-case hex characters.
        return DigestUtil.toHex(DigestUtil.md5(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static byte[] run(int mode, byte[] data) {
        return run(mode, data, AppConfig.CIPHER_KEY);
    }

    private static byte[] run(int mode, byte[] data, String key) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(mode, new SecretKeySpec(Arrays.copyOf(CodecUtil.hash(key.getBytes(StandardCharsets.UTF_8)), 16), "AES"));
            return c.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
