/*
 * init copies AppConfig.SERVER_URL as the cookie host and takes its parsed host part, without
 * scheme, port or path, as the cookie domain. Until init runs, both stay empty strings.
 */
package com.ralreno.oncon.application;

import android.net.Uri;

import com.ralreno.core.util.AppConfig;

/** The web pages' login cookie: its name, and the backend host it is set for. */
public class WebConfig {

    public static String cookieKey = "oncon_token";
    public static String cookieHost = "";
    public static String cookieDomain = "";

    public static void init() {
        cookieHost = AppConfig.SERVER_URL;
        cookieDomain = Uri.parse(AppConfig.SERVER_URL).getHost();
    }
}
