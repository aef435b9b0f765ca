package accountx;

import org.json.JSONObject;

public class LoginResult2 extends GenericResponse {
    private String accessToken;
    private String openId;
    private boolean mustBind = false;
    private UserResponse userInfo;

    /**
     * Reads the access token and openid from token_info, then parses the user from the same
     * top-level object.
     */
    @Override
    public void fromJson(JSONObject jSONObject) {
        super.fromJson(jSONObject);
        if (jSONObject != null) {
            JSONObject optJSONObject = jSONObject.optJSONObject("token_info");
            if (optJSONObject != null) {
                this.accessToken = optJSONObject.optString("access_token");
                this.openId = optJSONObject.optString("openid");
            }
            this.userInfo = new UserResponse("user");
            this.userInfo.fromJson(jSONObject);
            // Response headers are copied into the user only when its errno is 0.
            if (this.userInfo != null && this.userInfo.errno == 0) {
                this.userInfo.fillTokens(getHeaders());
            }
            // A missing "must" key leaves the flag false.
            this.mustBind = jSONObject.optBoolean("must", false);
        }
    }

    public String getAccessToken() {
        return this.accessToken;
    }

    public TokenInfo getUser() {
        return this.userInfo != null ? this.userInfo.toAccountInfo("") : null;
    }
}
