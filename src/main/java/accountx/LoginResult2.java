/*
 * Parses a third-party login response. token_info supplies the access token and open ID, the whole
 * object also feeds a UserResponse, and the must flag sets mustBind. Headers set afterwards add
 * tokens to that user, and getUser converts it to a TokenInfo.
 */
package accountx;

import java.util.Map;

import org.json.JSONObject;

public class LoginResult2 extends GenericResponse {
    private String accessToken;
    private String openId;
    private boolean mustBind = false;
    private UserResponse userInfo;

    @Override
    public void fromJson(JSONObject jsonObject) {
        super.fromJson(jsonObject);
        if (jsonObject != null) {
            // A missing token_info object leaves both fields null; otherwise optString gives empty
            // strings for absent keys.
            JSONObject tokenInfo = jsonObject.optJSONObject("token_info");
            if (tokenInfo != null) {
                this.accessToken = tokenInfo.optString("access_token");
                this.openId = tokenInfo.optString("openid");
            }
            this.userInfo = new UserResponse("user");
            this.userInfo.fromJson(jsonObject);
            this.mustBind = jsonObject.optBoolean("must", false);
        }
    }

    /**
     * Response headers arrive after parsing; they are copied into the user only when its errno
     * is 0.
     */
    @Override
    public void setHeaders(Map<String, String> headers) {
        super.setHeaders(headers);
        if (this.userInfo != null && this.userInfo.errno == 0) {
            this.userInfo.fillTokens(headers);
        }
    }

    public String getAccessToken() {
        return this.accessToken;
    }

    public TokenInfo getUser() {
        // Returns null until fromJson has run with a non-null object.
        return this.userInfo != null ? this.userInfo.toAccountInfo("") : null;
    }
}
