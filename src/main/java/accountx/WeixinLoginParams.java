/*
 * A platform config holding the WeChat app id; getName always returns "weixin" because name is
 * private and never reassigned.
 */
package accountx;

/**
 * WeixinLoginService.init casts its config to this type, and appId is used to register the app.
 */
public class WeixinLoginParams implements PlatformConfig {

    private String name = "weixin";
    public String appId;

    public WeixinLoginParams(String appId) {
        this.appId = appId;
    }

    @Override
    public String getName() {
        return name;
    }
}
