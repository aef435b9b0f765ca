/*
 * Holds an app id and secret for one platform. getName always returns "cu_login", the same pid
 * CuLoginAuthenticator reports under.
 */
package accountx;

/**
 * Login parameters for the "cu_login" platform, holding an app id and a secret.
 */
public class CuLoginParams implements PlatformConfig {
    private String appId;
    private String appSecret;

    public CuLoginParams(String appId, String appSecret) {
        this.appId = appId;
        this.appSecret = appSecret;
    }

    @Override
    public String getName() {
        return "cu_login";
    }
}
