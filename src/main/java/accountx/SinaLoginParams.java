/*
 * A platform config holding the Weibo login's app id and redirect URI; getName always returns
 * "Sina" because name is private and never reassigned.
 */
package accountx;

/**
 * Read by SinaLoginService.init; appId and redirectUri build its AuthInfo.
 */
public class SinaLoginParams implements PlatformConfig {
    private String name = "Sina";
    public String appId;
    public String redirectUri;

    public SinaLoginParams(String appId, String redirectUri) {
        this.appId = appId;
        this.redirectUri = redirectUri;
    }

    @Override
    public String getName() {
        return name;
    }
}
