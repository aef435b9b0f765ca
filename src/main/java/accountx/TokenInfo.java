/*
 * Carries a signed-in user's tokens and profile fields, and toLoginResult packs them into an
 * Account2 with the profile in a Bundle.
 */
package accountx;

import android.os.Bundle;

import org.json.JSONObject;

public class TokenInfo {
    /**
     * Used as-is unless overwritten; it is copied into the bundle under "key_plantform".
     */
    public String platform = "default_360";
    public boolean noticeWhenLeak = false;
    public boolean noticeWhenWeak = false;
    public boolean limitWhenLeak;
    public String openId;
    public String qid;
    public String qToken;
    public String tToken;
    public String loginEmail;
    public String nickname;
    public String username;
    public String avatarUrl;
    public String mobile;
    public boolean isWeak;
    public String secMobile;
    public String secPhoneZone;
    public boolean isLeak;
    public boolean avatarFlag;
    public String secEmail;
    public JSONObject originalInfo;

    /**
     * originalInfo must be non-null here, since its toString is called directly; the other profile
     * strings may be null.
     */
    public Account2 toLoginResult() {
        Bundle bundle = new Bundle();
        bundle.putString("key_username", username);
        bundle.putString("key_loginemail", loginEmail);
        bundle.putString("key_secmobile", secMobile);
        bundle.putString("key_nickname", nickname);
        bundle.putString("key_avatorurl", avatarUrl);
        // The flag is stored as the string "1" or "0".
        bundle.putString("key_avatorflag", avatarFlag ? "1" : "0");
        bundle.putString("key_plantform", platform);
        bundle.putString("key_original_info", originalInfo.toString());
        bundle.putString("key_mobile", mobile);
        return new Account2(openId, qid, qToken, tToken, false, bundle);
    }

    @Override
    public String toString() {
        return "token info={" + "qid=" + qid + ", q=" + qToken + ", t=" + tToken + "}";
    }
}
