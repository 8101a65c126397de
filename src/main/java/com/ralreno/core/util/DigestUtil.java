/*
 * Produces the MD5 digest of bytes and lower-case hex of any bytes, two digits per byte; for
 * example, byte -1 becomes "ff" and 10 becomes "0a".
 */
package com.ralreno.core.util;

import java.security.MessageDigest;

public class DigestUtil {

    public static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
