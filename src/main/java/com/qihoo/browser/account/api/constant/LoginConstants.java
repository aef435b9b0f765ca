/*
 * Holds shared string keys for app credentials, qid and the Q and T cookies, integer login type
 * codes, and the string names of the login and third-party auth platforms.
 */
package com.qihoo.browser.account.api.constant;

public class LoginConstants {
    public static final String KEY_WEIBO_REDIRECT_URL = "weibo_redirect_url";
    public static final String KEY_APP_ID = "app_id";
    public static final String KEY_APP_KEY = "app_key";
    public static final String KEY_APP_SECRET = "app_secret";
    public static final String KEY_QID = "qid";

    /**
     * These are upper-case "Q" and "T", the same keys WebPageStarterActivity reads from its result
     * intent.
     */
    public static final String KEY_COOKIE_Q = "Q";
    public static final String KEY_COOKIE_T = "T";

    /**
     * Login type codes run from 0 to 9 with no gaps, so a new type needs a value not yet taken.
     */
    public static final int LOGIN_TYPE_AUTO = 0;
    public static final int LOGIN_TYPE_SMS = 1;
    public static final int LOGIN_TYPE_360 = 2;
    public static final int LOGIN_TYPE_QQ = 3;
    public static final int LOGIN_TYPE_WEXIN = 4;
    public static final int LOGIN_TYPE_WEIBO = 5;
    public static final int LOGIN_TYPE_CM = 6;
    public static final int LOGIN_TYPE_CU = 7;
    public static final int LOGIN_TYPE_CT = 8;
    public static final int LOGIN_TYPE_PWD = 9;

    /**
     * The platform values differ in case and style ("SMS", "qq", "Sina"), so use them exactly as
     * written.
     */
    public static final String LOGIN_PLATFORM_ACCOUNT = "default_360";
    public static final String LOGIN_PLATFORM_SMS = "SMS";
    public static final String LOGIN_PLATFORM_PWD = "PhonePwd";

    public static final String AUTH_PLATFORM_QQ = "qq";
    public static final String AUTH_PLATFORM_WEIXIN = "weixin";
    public static final String AUTH_PLATFORM_WEIBO = "Sina";
    public static final String AUTH_PLATFORM_CM = "cm_login";
    public static final String AUTH_PLATFORM_CU = "cu_login";
    public static final String AUTH_PLATFORM_CT = "ct_login";
}
