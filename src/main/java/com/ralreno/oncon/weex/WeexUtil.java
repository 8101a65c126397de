/*
 * Writes Weex module traffic to the debug log, tagged with "weex " and the direction.
 */
package com.ralreno.oncon.weex;

import com.ralreno.core.util.Log;

/** Helpers of the Weex modules. */
public class WeexUtil {

    /** Logs what a page asked a module ("req") or was answered ("res"). */
    public static void log(String content, String tag) {
        Log.d("weex " + tag, content);
    }
}
