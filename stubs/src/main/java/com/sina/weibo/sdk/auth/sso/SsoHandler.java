// Stand-in for the Weibo sign-in SDK's login (com.sina.weibo.sdk.auth.sso.SsoHandler): asks the
// Weibo app for the app's authorisation with startActivityForResult; the answer comes back through
// the host's onActivityResult to authorizeCallBack.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

public class SsoHandler {
    public static final int REQUEST_CODE_SSO_AUTH = 0x7102;
    private final Activity activity;
    private WbAuthListener listener;

    public SsoHandler(Activity activity) {
        this.activity = activity;
    }

    public void authorize(WbAuthListener listener) {
        this.listener = listener;
        AuthInfo info = WbSdk.getAuthInfo();
        if (info == null) {
            listener.onFailure(new WbConnectErrorMessage("-1", "sdk not installed"));
            return;
        }
        Intent intent = new Intent("com.sina.weibo.action.AUTHORIZE").setPackage("com.sina.weibo")
                .putExtra("appKey", info.getAppKey()).putExtra("redirectUri", info.getRedirectUrl())
                .putExtra("scope", info.getScope()).putExtra("packagename", info.getPackageName());
        try {
            activity.startActivityForResult(intent, REQUEST_CODE_SSO_AUTH);
        } catch (RuntimeException e) {
            // Here a Weibo app that can't be started ends in failure "-2"; the SDK's authorize
            // falls back to web authorisation in a WebView instead.
            listener.onFailure(new WbConnectErrorMessage("-2", e.getMessage()));
        }
    }

    /** Weibo's answer: a token, an error (extras "error_code"/"error"), or a cancel. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_SSO_AUTH || listener == null) {
            return;
        }
        Bundle extras = data == null ? null : data.getExtras();
        if (resultCode != Activity.RESULT_OK || extras == null) {
            listener.cancel();
        } else if (extras.getString("error_code") != null || extras.getString("error") != null) {
            listener.onFailure(new WbConnectErrorMessage(extras.getString("error_code"), extras.getString("error")));
        } else {
            Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(extras);
            if (token.isSessionValid()) {
                listener.onSuccess(token);
            } else {
                listener.onFailure(new WbConnectErrorMessage("-3", "no access_token"));
            }
        }
    }
}
