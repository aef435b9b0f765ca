/*
 * Immutable app id and key pair for the one-key login, with getName fixed to "ct_login" so the
 * platform is identified by that name.
 */
package accountx;

/**
 * 电信一键登录参数数据类
 */
public class CtLoginParams implements PlatformConfig {
    private String appId;
    private String appKey;

    public CtLoginParams(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    @Override
    public String getName() {
        return "ct_login";
    }


    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }
}
