package com.ralreno.core.util;

/**
 * Build-time settings of the app. SERVER_URL is the backend's address; tests and the start command
 * point it at the backend running on this machine.
 */
public class AppConfig {

    public static final String APP_ID = "oncon";
    public static final String APP_VERSION = "5.4.0";
    public static final String LOG_TAG = "OnCon";

    /** The backend's base address. */
    public static String SERVER_URL = "http://127.0.0.1:8088/oncon";

    public static final boolean ENCRYPT_ENABLED = true;
    public static final boolean ENCODE_PREFS_KEY = true;
    public static final String CIPHER_KEY = "oncon.local.prefs";

    public static final boolean SHOW_REG_DEFAULT = true;
    public static final boolean SHOW_FIND_PWD_DEFAULT = true;
    public static final boolean ROTATE_ABLE_DEFAULT = false;
    public static final boolean MANAGE_TEAM_DEFAULT = false;
    public static final boolean CAN_CHANGE_MOBILE_DEFAULT = true;
    public static final int CONF_SIP_CODEC_DEFAULT = 0;

    public static boolean WATERMARK_ENABLED = true;
    public static boolean SKIN_UPDATE_ENABLED = true;
    public static String SKIN_API_VERSION = "2.0";

    public enum PlayMode {
        Porder, Random, Single
    }

    // The app centre: which parts it shows and syncs.
    public static boolean appSyncEnabled = true;
    public static boolean groupAppSyncEnabled = false;
    public static boolean appClassSyncEnabled = true;
    public static boolean appAdSyncEnabled = true;
    public static boolean moreGroupSyncEnabled = false;
    public static boolean workbenchEnabled = true;
    public static boolean categoryMode = false;
    public static boolean defaultEnterHasOrg = false;
    public static boolean showAds = true;
    public static boolean titleScanEnabled = true;
    public static boolean nfcEnabled = false;
    public static boolean mngPermissionCheck = true;
    public static boolean topAppsEnabled = true;
    public static String nfcChipUrl = "";
    /** Native apps (other installed packages) can be launched and installed from the app centre. */
    public static boolean NATIVE_APP_SUPPORTED = true;
    public static String APPSTORE_URL = "";
    public static final String LOC_MODE_APP = "app";
    public static String LOC_MODE = LOC_MODE_APP;
    /** The value of the web pages' login cookie (WebConfig.cookieKey). */
    public static String cookieValue = "";
}
