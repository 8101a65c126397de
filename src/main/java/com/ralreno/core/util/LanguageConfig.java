/*
 * A build-wide language choice, read and changed through the static language field.
 */
package com.ralreno.core.util;

/**
 * Which languages the build offers.
 */
public class LanguageConfig {

    public enum LanguageType {
        CHINESE_AND_ENGLISH, ENGLISH_ONLY
    }

    /**
     * Mutable and static, so any code can switch it; it starts as Chinese and English.
     */
    public static LanguageType language = LanguageType.CHINESE_AND_ENGLISH;
}
