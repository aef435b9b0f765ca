// Stand-in for the Weibo sign-in SDK's token (com.sina.weibo.sdk.auth), read from Weibo's answer.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public class Oauth2AccessToken {
    private String uid;
    private String token;
    private long expiresTime;
    private String phoneNum;

    /** From Weibo's answer: uid, access_token, expires_in (seconds from now) and phone_num. */
    public static Oauth2AccessToken parseAccessToken(Bundle values) {
        // The SDK's token also reads refresh_token; this stub keeps no refresh token.
        Oauth2AccessToken t = new Oauth2AccessToken();
        t.uid = values.getString("uid");
        t.token = values.getString("access_token");
        t.phoneNum = values.getString("phone_num", "");
        String expiresIn = values.getString("expires_in");
        t.expiresTime = expiresIn == null ? 0 : System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
        return t;
    }

    public boolean isSessionValid() {
        return token != null && !token.isEmpty();
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public long getExpiresTime() {
        return expiresTime;
    }

    public String getPhoneNum() {
        return phoneNum;
    }
}
