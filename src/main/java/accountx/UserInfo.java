/*
 * A TokenInfo subclass whose constructor copies each field from another TokenInfo. A field added
 * to TokenInfo stays unset here unless a line is added for it.
 */
package accountx;

/**
 * A login that AccountApi2.checkLogin has accepted: the TokenInfo's fields, copied.
 */
public class UserInfo extends TokenInfo {

    /**
     * info must not be null. Fields are assigned, not cloned, so reference fields such as
     * originalInfo point to the same objects as in info.
     */
    public UserInfo(TokenInfo info) {
        platform = info.platform;
        noticeWhenLeak = info.noticeWhenLeak;
        noticeWhenWeak = info.noticeWhenWeak;
        limitWhenLeak = info.limitWhenLeak;
        openId = info.openId;
        qid = info.qid;
        qToken = info.qToken;
        tToken = info.tToken;
        loginEmail = info.loginEmail;
        nickname = info.nickname;
        username = info.username;
        avatarUrl = info.avatarUrl;
        mobile = info.mobile;
        isWeak = info.isWeak;
        secMobile = info.secMobile;
        secPhoneZone = info.secPhoneZone;
        isLeak = info.isLeak;
        avatarFlag = info.avatarFlag;
        secEmail = info.secEmail;
        originalInfo = info.originalInfo;
    }
}
