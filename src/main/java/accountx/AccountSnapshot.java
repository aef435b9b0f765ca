/*
 * Wraps a UserProfile with two stored flags and turns it into the AccountInfo given to the host.
 * The Q/T cookie string is built once and then cached.
 */
package accountx;

import android.text.TextUtils;

import com.qihoo.browser.account.api.model.AccountInfo;

/**
 * desc: 帐号快照
 */
public class AccountSnapshot {

    private final UserProfile profile;
    private String cookieCache;
    boolean mobileBound;
    boolean valid = true;

    public AccountSnapshot(UserProfile profile) {
        this.profile = profile;
    }


    private static String buildCookie(String q, String t) {
        return "Q=" + q + "; T=" + t + ";";
    }


    /**
     * Built on the first call and then reused, so later token changes in the shared profile are
     * not reflected. Example: tokens a and b give "Q=a; T=b;".
     */
    String getCookie() {
        if (this.cookieCache == null) {
            this.cookieCache = buildCookie(profile.qToken, profile.tToken);
        }
        return this.cookieCache;
    }


    UserProfile getProfile() {
        return this.profile;
    }


    public AccountInfo toAccountInfo() {
        AccountInfo info = new AccountInfo();
        // Mobile binding is taken from whether the profile has a mobile number, not from the
        // mobileBound flag.
        info.isMobileBind = !TextUtils.isEmpty(this.profile.mobile);
        info.mAvatarUrl = this.profile.avatarUrl;
        info.mCookie = this.getCookie();
        info.mNickName = this.profile.nickname;
        info.mUserName = this.profile.username;
        info.mQ = this.profile.qToken;
        info.mT = this.profile.tToken;
        info.mQid = this.profile.qid;
        info.mSecPhoneNumber = this.profile.mobile;
        info.mSecPhoneZone = this.profile.secPhoneZone;
        info.mPlatform = this.profile.platform;
        return info;
    }



}
