/*
 * Process-wide static settings shared by the account requests: a cached error number and token, an
 * HTTP proxy, and the kinds of response template.
 */
package accountx;

public class AccountApi {

    public static int cachedErrno;

    public static String cachedToken;

    /**
     * HTTP proxy for every account request; used only when both are set (HttpRequest).
     */
    public static String proxyHost;

    public static int proxyPort;

    public enum ResponseTemplate {
        RESPONSE_INT,
        RESPONSE_BOOL,
        RESPONSE_STRING,
        RESPONSE_JSONOBJECT
    }
}
