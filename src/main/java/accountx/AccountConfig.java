/*
 * Holds the app key, secret, host and optional header provider used to build account requests,
 * with a process-wide default in instance that init fills once a complete key and secret are
 * supplied.
 */
package accountx;

import android.text.TextUtils;

public class AccountConfig {

    public static String language = "zh_CN";
    /**
     * Built through the deprecated three-argument constructor, which also assigns instance; its
     * empty key and secret make isIncomplete true, so the first init call replaces it.
     */
    public static AccountConfig instance = new AccountConfig("", "", "");
    private final String appKey;
    private final String appSecret;

    private String host = "passport.example";
    private HeaderProvider headerProvider = null;

    /**
     * Copies key and secret from config, but this object's own header provider starts out null.
     */
    public AccountConfig(String host, AccountConfig config) {
        this(config.appKey, config.appSecret);
        this.host = host;
    }

    private AccountConfig(String appKey, String appSecret) {
        // keys with the "mpc_" prefix are used with "mpc" replaced by "mpl"
        this.appKey = appKey.startsWith("mpc_") ? appKey.replace("mpc", "mpl") : appKey;
        this.appSecret = appSecret;
    }

    @Deprecated
    public AccountConfig(String appKey, String appSecret, String clientId) {
        this(appKey, appSecret);
        instance = this;
    }

    public final static AccountConfig getInstance() {
        return instance;
    }

    public synchronized static final void init(String appKey, String appSecret) {
        // Only a missing or incomplete default is replaced; calls made while a complete default is
        // in place are ignored.
        if(instance == null || instance.isIncomplete()) {
            instance = new AccountConfig(appKey, appSecret);
        }
    }

    public void setHeaderProvider(HeaderProvider headerProvider) {
        this.headerProvider = headerProvider;
    }

    public HeaderProvider getHeaderProvider() {
        return headerProvider;
    }

    public boolean isIncomplete() {
        return TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret);
    }

    public String getHost() {
        return host;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }
}
