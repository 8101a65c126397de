/*
 * Encrypts and decrypts the lock pattern with CipherUtil under one fixed key derived from
 * AppConfig.CIPHER_KEY, so a stored value decrypts only through this class.
 */
package com.ralreno.core.util;

/**
 * Keeps the gesture-lock pattern encrypted in the preferences.
 */
public class PatternCipher {

    private static final String KEY = AppConfig.CIPHER_KEY + ".pattern";

    public static String encrypt(String pattern) {
        return CipherUtil.encrypt(pattern, KEY);
    }

    public static String decrypt(String stored) {
        return CipherUtil.decrypt(stored, KEY);
    }
}
