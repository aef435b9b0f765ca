package accountx;

/**
 * 电信一键登录参数数据类
 */
public class CtLoginParams implements LoginParams {
    private String appId;
    private String appKey;

    public CtLoginParams(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    @Override
    public String getLoginType() {
        // Same name LoginConfigFetcher adds when ctLoginShow is true.
        return "ct_login";
    }


    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }
}
