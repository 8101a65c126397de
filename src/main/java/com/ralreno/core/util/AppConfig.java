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
    /** Whether the payment password is sent encrypted with the key the payment gives. */
    public static boolean encryptPassword = true;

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
}
