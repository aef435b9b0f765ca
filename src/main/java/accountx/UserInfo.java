package accountx;

/**
 * A login that AccountApi2.checkLogin has accepted: the TokenInfo's fields, copied.
 */
public class UserInfo extends TokenInfo {

    public UserInfo(TokenInfo info) {
        platform = info.platform;
        autoLogin = info.autoLogin;
        fromCache = info.fromCache;
        needsCaptcha = info.needsCaptcha;
        openId = info.openId;
        qid = info.qid;
        qToken = info.qToken;
        tToken = info.tToken;
        loginEmail = info.loginEmail;
        nickname = info.nickname;
        username = info.username;
        avatarUrl = info.avatarUrl;
        mobile = info.mobile;
        mobileVerified = info.mobileVerified;
        secMobile = info.secMobile;
        secEmail = info.secEmail;
        emailVerified = info.emailVerified;
        avatarFlag = info.avatarFlag;
        sessionTag = info.sessionTag;
        originalInfo = info.originalInfo;
    }
}
