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

    /** The feedback service's number, named "feedback" in the contacts. */
    public static final String FEEDBACK_NUMBER = "10000";
    /** Contact detail extras: settings, personal domain, friend-circle thumbnails. */
    public static boolean enableExtendedDetail = true;
    public static boolean enableTopContact = true;
    /** Dial chat users over SIP instead of the phone. */
    public static boolean enableSipDial = false;
    public static boolean enableFriendCircle = true;
    public static boolean allowSelfChat = false;
    public static boolean enableScanButton = false;
    /** The enterprise whose members have badge pages. */
    public static String ownEnterCode = "10001";
    /** Where the friend-circle images are served; settings point it at the backend's files. */
    public static String headUrlPrefix = "http://127.0.0.1:8088/files/";
    /** The SIP server the SIP calls go to. */
    public static String SIP_DOMAIN = "127.0.0.1";

    public static boolean isEnterpriseMode() {
        return true;
    }

    public enum PlayMode {
        Porder, Random, Single
    }
}
