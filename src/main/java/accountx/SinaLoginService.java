/*
 * Runs login through the Weibo SDK's SsoHandler and maps its callbacks onto LoginBridge. Success
 * gives status 1 with uid, access_token, expires_in and phone_num, failure gives status 3, and
 * cancel gives onStatus with 2. Each authorize makes a new SsoHandler for the activity, and
 * handleActivityResult feeds that same handler, so it must follow an authorize.
 */
package accountx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Its config must be a SinaLoginParams, or init throws ClassCastException.
 */
public class SinaLoginService extends PlatformSession implements WbAuthListener {

    private SsoHandler ssoHandler;
    private LoginBridge listener;
    private AuthInfo authInfo;
    private PlatformConfig platformConfig;

    /**
     * expires_in is the token's expiry time written as a decimal string.
     */
    private Map<String, String> parseToken(Oauth2AccessToken token) {
        Map<String, String> result = new HashMap<>();
        result.put("uid", token.getUid());
        result.put("access_token", token.getToken());
        result.put("expires_in", String.valueOf(token.getExpiresTime()));
        result.put("phone_num", token.getPhoneNum());
        return result;
    }

    @Override
    public void destroy() {
        listener = null;
        ssoHandler = null;
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        super.handleActivityResult(requestCode, resultCode, data);
        ssoHandler.authorizeCallBack(requestCode, resultCode, data);
    }

    @Override
    public void authorize(Activity activity, LoginBridge listener) {
        this.listener = listener;
        ssoHandler = new SsoHandler(activity);
        ssoHandler.authorize(this);
    }

    @Override
    public void init(Context context, PlatformConfig config) {
        super.init(context, config);
        this.platformConfig = config;
        SinaLoginParams sinaParams = (SinaLoginParams) this.platformConfig;
        // The SDK is installed once per session instance, even though init runs on every lookup.
        if (authInfo == null) {
            authInfo = new AuthInfo(context, sinaParams.appId, sinaParams.redirectUri, null);
            WbSdk.install(context, authInfo);
        }
    }

    /**
     * Reached through WbAuthListener's cancel; reports onStatus with 2, not LoginBridge.onCancel.
     */
    @Override
    public void cancel() {
        if (listener != null) {
            listener.onStatus(platformConfig.getName(), 2);
        }
    }

    @Override
    public void onFailure(WbConnectErrorMessage errorMessage) {
        if (listener != null) {
            // Falls back to 35001 when the SDK's error code is not a number; a null code also
            // lands here, since Integer.parseInt(null) throws NumberFormatException. E.g. "42"
            // gives 42.
            int code = 35001;
            try {
                code = Integer.parseInt(errorMessage.getErrorCode());
            } catch (NumberFormatException n) {

            }
            AccountException ex = new AccountException(3003, code, errorMessage.getErrorMessage());
            listener.onError(platformConfig.getName(), 3, ex);
        }
    }

    @Override
    public void onSuccess(Oauth2AccessToken token) {
        if (listener != null) {
            listener.onSuccess(platformConfig.getName(), 1, parseToken(token));
        }
    }
}
