/*
 * String constants naming the app-center page and its show event for analytics.
 */
package com.ralreno.core.util;

/** Names of the analytics pages and events. */
public class StatEvents {
    public static final String APP_CENTER_PAGE = "app_center";
    public static final String APP_CENTER_SHOW = "app_center_show";
}
