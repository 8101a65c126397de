/*
 * Holds only constant strings: each field's value is the event name that is sent, and the last two
 * use the same mixed-case text as their field names.
 */
package com.ralreno.core.util;

/**
 * Names of the analytics events the app reports.
 */
public class AnalyticsEvents {
    public static final String LOGIN = "login";
    public static final String CREATE_GROUP = "create_group";
    public static final String ADD_GROUP_MEMBER = "add_group_member";
    public static final String THIRD_PARTY_BIND = "third_party_bind";
    public static final String AccessLogin_InputLogin_SPLoginSuccess = "AccessLogin_InputLogin_SPLoginSuccess";
    public static final String AccessLogin_InputLogin_SPLoginFail = "AccessLogin_InputLogin_SPLoginFail";
}
