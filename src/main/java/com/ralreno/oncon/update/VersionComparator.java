/*
 * Compares two dotted version strings part by part as integers.
 */
package com.ralreno.oncon.update;

/** Compares dotted version numbers ("1.2.10" is newer than "1.2.9"). */
public class VersionComparator {

    /** True if remote is a newer version than local. */
    public static boolean hasNewVersion(String local, String remote) {
        if (remote == null || remote.length() == 0) {
            return false;
        }
        // A null local is treated as empty, and its single empty part counts as 0.
        String[] a = (local == null ? "" : local).split("\\.");
        String[] b = remote.split("\\.");
        // Missing parts count as 0, so "1.2" and "1.2.0" are equal; the first part that differs
        // decides, e.g. "1.2.10" against "1.2.9" compares 10 with 9.
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? toInt(a[i]) : 0;
            int y = i < b.length ? toInt(b[i]) : 0;
            if (x != y) {
                return y > x;
            }
        }
        return false;
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            // Parts that are not numbers count as 0, so "1.a" equals "1.0".
            return 0;
        }
    }
}
