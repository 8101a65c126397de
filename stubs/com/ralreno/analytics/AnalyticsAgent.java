package com.ralreno.analytics;

/**
 * Stand-in for the analytics SDK, which is not served: it keeps what the app reports and sends
 * nothing.
 */
public class AnalyticsAgent {

    private static volatile String enterCode;

    public static void setEnterCode(String code) {
        enterCode = code;
    }

    public static String getEnterCode() {
        return enterCode;
    }
}
