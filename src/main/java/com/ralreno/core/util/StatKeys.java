/*
 * String constants for analytics: activity pause and resume, plus the keys register_page and
 * work_no_login.
 */
package com.ralreno.core.util;

/**
 * Names of the pages and actions the analytics statistics count.
 */
public class StatKeys {
    public static final String ACTIVITY_PAUSE = "activity_pause";
    public static final String ACTIVITY_RESUME = "activity_resume";
    public static final String REGISTER_PAGE = "register_page";
    public static final String WORK_NO_LOGIN = "work_no_login";
}
