/*
 * Immutable app id and key pair for the one-key login, with getName fixed to "cm_login", the
 * platform name that CmLoginAuthenticator passes to every LoginBridge callback.
 */
package accountx;

/**
 * 移动一键登录参数数据类
 */
public class CmLoginParams implements PlatformConfig {
    private String appId;
    private String appKey;

    public CmLoginParams(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    @Override
    public String getName() {
        return "cm_login";
    }


    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }
}
