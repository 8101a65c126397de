/*
 * Checks this build's own AppConfig version against a required minimum, part by part as integers.
 */
package com.ralreno.oncon.update;

import com.ralreno.core.util.AppConfig;

public class VersionUtil {

    /**
     * Whether the build of the given app is at least minVersion (dotted numbers). Only this build's
     * own app id is known, so any other id is never up to date.
     */
    public static boolean checkVersion(String appId, String minVersion) {
        // The constant is compared first, so a null appId simply returns false.
        if (!AppConfig.APP_ID.equals(appId)) {
            return false;
        }
        String[] have = AppConfig.APP_VERSION.split("\\.");
        String[] need = minVersion.split("\\.");
        // Missing parts count as 0 and the first part that differs decides; equal versions pass,
        // e.g. have 2.1 and need 2.1.0 gives true, have 2.0.9 and need 2.1 gives false.
        for (int i = 0; i < Math.max(have.length, need.length); i++) {
            int h = i < have.length ? Integer.parseInt(have[i]) : 0;
            int n = i < need.length ? Integer.parseInt(need[i]) : 0;
            if (h != n) {
                return h > n;
            }
        }
        return true;
    }
}
