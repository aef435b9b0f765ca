/*
 * Holds the QQ app id; getName always returns "qq" because name is private and never reassigned.
 */
package accountx;

/**
 * Config read by QqLoginService.init; appId is passed to Tencent.createInstance.
 */
public class QqLoginParams implements PlatformConfig {
    private String name = "qq";
    public String appId = "";

    public QqLoginParams(String appId) {
        this.appId = appId;
    }

    @Override
    public String getName() {
        return name;
    }
}
