/*
 * Both refresh and reload just send the app-centre notice through LoginHelper; reload is the same
 * as refresh.
 */
package com.ralreno.oncon.app.team;

import com.ralreno.oncon.application.LoginHelper;

/**
 * The enterprises (teams) the user belongs to; they decide what the app centre shows.
 */
public class TeamManager {

    public static void refresh() {
        LoginHelper.refreshAppCenter();
    }

    public static void reload() {
        refresh();
    }
}
