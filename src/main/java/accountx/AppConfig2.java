/*
 * Process-wide login configuration kept in static fields. Each field is null until assigned and
 * keeps the last value written, without synchronization. Values must therefore be set before any
 * code that reads them runs.
 */
package accountx;

/**
 * The host's ids and keys for the third-party and carrier login platforms, set through
 * AccountManagerImpl (addCustomAuthPlatform, initClientAuthKey) before the platforms register.
 */
public class AppConfig2 {

    public static String wechatAppId;
    public static String qqAppId;
    public static String sinaAppId;
    /** Weibo's redirect URL. */
    public static String serverUrl;

    public static String cmAppId;
    /** China Mobile's app key. */
    public static String signKey;
    public static String ctAppId;
    /** China Telecom's app secret. */
    public static String secretKey;
    public static String cuAppId;
    /** China Unicom's app secret. */
    public static String secretToken;

    public static String productCode;
    public static String publicKey;
}
