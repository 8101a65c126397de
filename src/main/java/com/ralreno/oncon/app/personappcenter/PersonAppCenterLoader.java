/*
 * Loading only sends the app-centre notice through LoginHelper, which asks the app centre to read
 * its data again.
 */
package com.ralreno.oncon.app.personappcenter;

import com.ralreno.oncon.application.LoginHelper;

/**
 * Loads the user's own apps into the app centre.
 */
public class PersonAppCenterLoader {

    public static void load() {
        LoginHelper.refreshAppCenter();
    }
}
