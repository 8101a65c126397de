/*
 * Holds the app's configuration: fixed constants, switches that other classes read and that
 * non-final fields let them flip at run time, and the backend addresses. Every web-page address
 * and the file and avatar prefixes are derived from one base URL, so setServerUrl sets them
 * together, and the static block runs it once when the class loads. Assigning SERVER_URL directly
 * would change only the base and leave the derived addresses pointing at the old one.
 */
package com.ralreno.core.util;

import unnamed.ImageUrls;

/**
 * Build-time settings of the app. SERVER_URL is the backend's address, and the addresses built
 * from it follow it; tests and the start command point it at the backend running on this machine
 * with setServerUrl.
 */
public class AppConfig {

    public static final String APP_ID = "oncon";
    public static final String APP_VERSION = "5.4.0";
    public static final String LOG_TAG = "OnCon";

    /** The backend's base address. */
    public static String SERVER_URL;

    static {
        // The URL fields this sets are declared further down without initialisers. Giving any of
        // them an initial value would overwrite what this block set, because static initialisers
        // run in source order.
        setServerUrl("http://127.0.0.1:8088/oncon");
    }

    /** Points the app at the backend: SERVER_URL and every address built from it. */
    public static void setServerUrl(String url) {
        SERVER_URL = url;
        // headUrlPrefix and ImageUrls.AVATAR_PREFIX share the files path; a base B gives B/files/
        // and B/files/avatar_.
        headUrlPrefix = url + "/files/";
        ImageUrls.AVATAR_PREFIX = url + "/files/avatar_";
        // Every page address below is the base, then /web/, then a page path; for example,
        // B/web/jointeam.
        String web = url + "/web/";
        COMPANY_SPACE_URL = web + "companyspace";
        CREATE_TEAM_URL = web + "createteam";
        CREATE_COOP_SPACE_URL = web + "createcoopspace";
        MANAGE_COOP_URL = web + "managecoop";
        // The ${enter_code} placeholder stays as literal text here and is not filled in by this
        // method.
        INVITE_MEMBER_URL = web + "invitemember?enter_code=${enter_code}";
        JOIN_TEAM_URL = web + "jointeam";
        INVITE_CODE_URL = web + "invitecode";
        MANAGE_TEAM_URL = web + "manageteam";
        NO_ENTER_ADMIN_URL = web + "noenter/admin";
        NO_ENTER_EMPLOYEE_URL = web + "noenter/employee";
        NO_ENTER_BTN3_URL = web + "noenter/btn3";
        NO_ENTER_BTN4_URL = web + "noenter/btn4";
        PUBLIC_SPACE_URL = web + "publicspace";
    }

    public static final boolean ENCRYPT_ENABLED = true;
    public static final boolean ENCODE_PREFS_KEY = true;
    /**
     * Default key of CipherUtil's one-argument methods and of CryptoUtil's keyless encrypt and
     * decrypt. Changing it makes text they stored earlier unreadable, and CipherUtil.decrypt then
     * returns "".
     */
    public static final String CIPHER_KEY = "oncon.local.prefs";
    /** Whether the payment password is sent encrypted with the key the payment gives. */
    public static boolean encryptPassword = true;

    public static final boolean SHOW_REG_DEFAULT = true;
    public static final boolean SHOW_FIND_PWD_DEFAULT = true;
    public static final boolean ROTATE_ABLE_DEFAULT = false;
    public static final boolean MANAGE_TEAM_DEFAULT = false;
    public static final boolean CAN_CHANGE_MOBILE_DEFAULT = true;
    public static final int CONF_SIP_CODEC_DEFAULT = 0;

    /**
     * Unlike the final flags above, these are plain static fields, so a change at run time is seen
     * by every later reader.
     */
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
    /** The chat screen shows the SIP in-call bar; the lucky-packet pool in chats. */
    public static boolean SIP_ENABLED = false;
    public static boolean LUCKY_PACKET_ENABLED = false;
    /** The forward picker's "fromWhere" for a chat's messages. */
    public static final String FROM_CHAT = "chat";
    public static boolean enableScanButton = false;
    /** The enterprise whose members have badge pages. */
    public static String ownEnterCode = "10001";
    /** Where the friend-circle images are served: the backend's files. */
    public static String headUrlPrefix;
    /** The SIP server the SIP calls go to. */
    public static String SIP_DOMAIN = "127.0.0.1";

    /**
     * Always true, so code that branches on a non-enterprise mode never takes that branch.
     */
    public static boolean isEnterpriseMode() {
        return true;
    }

    public enum PlayMode {
        Porder, Random, Single
    }

    // Account and login.

    /** Set once an account has logged in on this run. */
    public static boolean loggedIn;
    /** The backend may ask for a second factor (an SMS code) after a login. */
    public static boolean LOGIN_CHECK = true;
    /** Without the backend's check: a login on a device the account never verified on asks for an SMS code. */
    public static boolean NEW_DEVICE_CHECK = true;
    /** Without the backend's check: a login whose last verification is 180 days old asks for an SMS code. */
    public static boolean LONG_TIME_NO_LOGIN_CHECK = true;
    public static final boolean RESTORE_SETTINGS_OFFLINE = true;
    public static final boolean RESET_ACCOUNT_FLAG = false;
    public static final boolean EARLY_REFRESH = false;
    public static final boolean DOWNLOAD_HEAD_PIC = true;
    public static final boolean NEW_LOADING_BG_API = true;
    /**
     * 3600000 is 60 × 60 × 1000, which is one hour when counted in milliseconds.
     */
    public static final long LOADING_BG_CHECK_INTERVAL = 3600000L;
    public static final boolean REFRESH_ON_MANAGE_TEAM = true;
    /** Set when the user logged in from a page without choosing the gesture lock. */
    public static boolean skipGestureLock;
    /** A login from a page forgets the saved gesture, so a new one is drawn. */
    public static boolean resetGestureOnLogin = false;

    // Contact sync.

    public static final boolean SHOW_SYNC_PROGRESS = true;
    public static final boolean SINGLE_CONTACT_SERVER = false;
    public static final String REGISTERED_FRIENDS_CACHE = "registered_friends";
    public static final String LOCAL_FRIENDS_CACHE = "local_friends";

    /**
     * Always true; no configuration value turns contact sync off.
     */
    public static boolean isContactSyncEnabled() {
        return true;
    }

    // The team and enterprise web pages, served by the backend.

    public static String COMPANY_SPACE_URL;
    public static String CREATE_TEAM_URL;
    public static String CREATE_COOP_SPACE_URL;
    public static String MANAGE_COOP_URL;
    public static String INVITE_MEMBER_URL;
    public static String JOIN_TEAM_URL;
    public static String INVITE_CODE_URL;
    public static String MANAGE_TEAM_URL;
    public static String NO_ENTER_ADMIN_URL;
    public static String NO_ENTER_EMPLOYEE_URL;
    public static String NO_ENTER_BTN3_URL;
    public static String NO_ENTER_BTN4_URL;
    /** The circle space shared by all groups; a group's own space gets the user's token appended. */
    public static String PUBLIC_SPACE_URL;
    public static final String TOKEN_KEY = "oncon.space.token";

    /** Groups are created through the group-type screen first. */
    public static final boolean NEW_GROUP_UI = true;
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
    /**
     * nfcChipUrl and APPSTORE_URL start empty and are not derived from SERVER_URL, so setServerUrl
     * never changes them.
     */
    public static String nfcChipUrl = "";
    /** Native apps (other installed packages) can be launched and installed from the app centre. */
    public static boolean NATIVE_APP_SUPPORTED = true;
    public static String APPSTORE_URL = "";
    public static final String LOC_MODE_APP = "app";
    /**
     * LOC_MODE is non-final and can be switched, while LOC_MODE_APP keeps the value to compare it
     * with.
     */
    public static String LOC_MODE = LOC_MODE_APP;
    /** The value of the web pages' login cookie (WebConfig.cookieKey). */
    public static String cookieValue = "";
}
