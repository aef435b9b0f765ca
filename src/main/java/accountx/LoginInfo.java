/*
 * Holds a login key with its app id and secret for CarrierLogin; the constructor does not set
 * label, which stays null.
 */
package accountx;

public class LoginInfo {
    public String key;
    public String label;
    public String appId;
    public String appSecret;


    public LoginInfo(String key, String appId, String appSecret) {
        this.appId = appId;
        this.appSecret = appSecret;
        this.key = key;
    }
}
