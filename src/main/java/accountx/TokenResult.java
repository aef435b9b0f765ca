/*
 * Parses a third-party token response. fromJson reads the access token and open id from
 * "token_info", a user block through UserResponse, and the "must" flag; setHeaders later lets that
 * user block take tokens from the headers. When fromJson gets null, userData stays null, so
 * getUserProfile returns null and setHeaders adds nothing.
 */
package accountx;

import java.util.Map;

import org.json.JSONObject;

public class TokenResult extends GenericResponse
{

    private String accessToken;
    private String openId;
    private UserResponse userData;
    private boolean mustBind = false;

    @Override
    public void fromJson(JSONObject data)
    {
        super.fromJson(data);
        if (data == null) {
            return;
        }
        JSONObject tokenData = data.optJSONObject("token_info");
        if (tokenData != null) {
            accessToken = tokenData.optString("access_token");
            openId = tokenData.optString("openid");
        }
        // The user block is parsed from the whole response object, with "user" passed to its
        // constructor.
        userData = new UserResponse("user");
        userData.fromJson(data);

        mustBind = data.optBoolean("must", false);
    }

    /**
     * The response headers arrive after parsing; their Q and T fill the user's tokens when the
     * body lacks them, only when the user block parsed with errno 0.
     */
    @Override
    public void setHeaders(Map<String, String> headers)
    {
        super.setHeaders(headers);
        if (userData != null && userData.errno == 0) {
            userData.fillTokens(headers);
        }
    }

    public String getAccessToken()
    {
        return accessToken;
    }

    public String getOpenId()
    {
        return openId;
    }

    public TokenInfo getUserProfile()
    {
        if (userData != null) {
            return userData.toAccountInfo("");
        }
        return null;
    }

    public boolean isMust()
    {
        return mustBind;
    }

}
