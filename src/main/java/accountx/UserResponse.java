/*
 * Server reply for account calls: after the common error fields it reads consume and a user object
 * under dataKey, flattening ids, names, tokens, avatar, secure phone, email and weak or leaked
 * password flags. fillTokens can take the Q and T tokens from response headers when the body
 * lacked them, and toAccountInfo copies the result into a TokenInfo. The reply must be parsed
 * first, because toAccountInfo reads mobileInfo, which only parseUser creates.
 */
package accountx;

import android.text.TextUtils;

import java.util.Map;

import org.json.JSONObject;

/**
 * 用户账号相关数据返回结果实体
 */
public class UserResponse extends BaseResponse {

    int consume;

    public JSONObject userJson; // 原始用户信息
    public String qid;
    public String username;
    public String loginEmail;
    public String nickname;
    public String qToken;
    public String tToken;
    public String headPic;
    public int headFlag;
    public PhoneInfo mobileInfo;
    public String mobile;
    public String secEmail;
    public boolean isWeak = false;
    public boolean isLeak = false;
    public boolean limitWhenLeak = false;
    public boolean noticeWhenLeak = false;
    public boolean noticeWhenWeak = false;

    // 请求返回的数据部分
    private String dataKey = "data";

    public UserResponse() {
        // do nothing
    }

    /**
     * For replies whose user object sits under a key other than data.
     */
    public UserResponse(String dataKey) {
        this.dataKey = dataKey;
    }

    void parseUser(JSONObject jsonObject) {
        // A missing user object returns early, leaving mobileInfo null and every field unchanged.
        if (jsonObject == null) {
            return;
        }
        qid = jsonObject.optString("qid");
        username = jsonObject.optString("username");
        loginEmail = jsonObject.optString("loginemail");
        nickname = jsonObject.optString("nickname");
        qToken = jsonObject.optString("q");
        tToken = jsonObject.optString("t");
        headPic = jsonObject.optString("head_pic");
        headFlag = jsonObject.optInt("head_flag");
        // mobileInfo is always created here; when secmobile is absent its zone and number stay
        // null.
        mobileInfo = new PhoneInfo();
        mobileInfo.fromJson(jsonObject.optJSONObject("secmobile"));
        mobile = jsonObject.optString("mobile");
        secEmail = jsonObject.optString("secemail");
        JSONObject weakInfo = jsonObject.optJSONObject("weak_info");
        // Without weak_info all five flags keep their false defaults.
        if (weakInfo != null) {
            isWeak = weakInfo.optBoolean("is_weak");
            // is_weak and is_leak are snake_case keys, while the other three flags use camelCase
            // keys.
            isLeak = weakInfo.optBoolean("is_leak");
            limitWhenLeak = weakInfo.optBoolean("limitWhenLeak");
            noticeWhenLeak = weakInfo.optBoolean("noticeWhenLeak", false);
            noticeWhenWeak = weakInfo.optBoolean("noticeWhenWeak", false);
        }
        // The whole user object is kept and later passed on as TokenInfo.originalInfo.
        userJson = jsonObject;
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        super.fromJson(jsonObject);
        if (jsonObject == null) {
            return;
        }
        consume = jsonObject.optInt("consume");
        parseUser(jsonObject.optJSONObject(dataKey));
    }

    public boolean fillTokens(Map<String, String> headers) {
        String q = qToken;
        String t = tToken;
        // Body tokens win. Header Q and T are used only when a body token is empty, and only if
        // both header values are non-empty. Example: qToken "" with headers {Q: a, T: b} sets the
        // tokens to a and b and returns true; with {Q: a} alone nothing changes and the result is
        // false.
        boolean hasToken = !(TextUtils.isEmpty(q) || TextUtils.isEmpty(t));
        if (!hasToken) {
            boolean hasHeader = headers != null
                    && headers.containsKey("Q")
                    && headers.containsKey("T");
            String newQ = hasHeader ? headers.get("Q") : "";
            String newT = hasHeader ? headers.get("T") : "";
            boolean hasNewTokens = !(TextUtils.isEmpty(newQ) || TextUtils.isEmpty(newT));
            if (hasNewTokens) {
                qToken = newQ;
                tToken = newT;
                hasToken = true;
            }
        }
        return hasToken;
    }

    public TokenInfo toAccountInfo(String openId) {
        // openId comes from the caller rather than the reply.
        TokenInfo info = new TokenInfo();
        info.qid = qid;
        info.username = username;
        info.loginEmail = loginEmail;
        info.qToken = qToken;
        info.tToken = tToken;
        info.openId = openId;
        info.nickname = nickname;
        // Any non-zero head_flag counts as true.
        info.avatarFlag = headFlag != 0;
        info.avatarUrl = headPic;
        // Needs parseUser to have run, since mobileInfo is null until then.
        info.secPhoneZone = mobileInfo.zone;
        info.secMobile = mobileInfo.phoneNumber;
        info.secEmail = secEmail;
        info.originalInfo = userJson;
        info.mobile = mobile;
        info.isWeak = isWeak;
        info.isLeak = isLeak;
        info.limitWhenLeak = limitWhenLeak;
        info.noticeWhenLeak = noticeWhenLeak;
        info.noticeWhenWeak = noticeWhenWeak;
        return info;
    }
}
