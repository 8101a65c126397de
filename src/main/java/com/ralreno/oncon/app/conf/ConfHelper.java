/*
 * Recognises conference numbers by their "conf-" prefix, with null counting as not one, and brings
 * the user back to the main screen.
 */
package com.ralreno.oncon.app.conf;

import android.content.Context;
import android.content.Intent;

import com.ralreno.oncon.application.LoginHelper;

/** Conference calls: their SIP numbers are "conf-" and the group's id. */
public class ConfHelper {

    public static boolean isConfNumber(String number) {
        return number != null && number.startsWith("conf-");
    }

    /** Back to the screen the conference was started from (the main screen). */
    public static void backToConf(Context context) {
        // NEW_TASK lets this start the activity from a context that is not an Activity.
        context.startActivity(LoginHelper.getMainIntent(context).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
