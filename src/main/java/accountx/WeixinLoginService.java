package accountx;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * Results arrive through WeixinCallbackActivity, which passes them to getCallback().
 */
public class WeixinLoginService extends PlatformSession {

    private WeixinApi api;
    private LoginBridge listener;
    private String scope = "snsapi_userinfo,snsapi_friend,snsapi_message";


    private WeixinEventHandler callback = new WeixinEventHandler() {
        @Override
        public void onRequest(WeixinRequest baseReq) {
        }

        @Override
        public void onResponse(WeixinResponse baseResp) {
            // type 1 is an authorization response
            if (baseResp.getType() == 1) {
                handleAuthResponse((WeixinAuth.Resp) baseResp);
            }
        }
    };

    private boolean isWechatInstalled() {
        return api.isInstalled();
    }

    @Override
    public void destroy() {
        listener = null;
    }

    protected void handleAuthResponse(WeixinAuth.Resp response) {
        // errorCode 0 is success, and the result carries code, country, lang, state and url.
        if (response.errorCode == 0) {
            HashMap<String, String> result = new HashMap<String, String>();
            result.put("code", response.code);
            result.put("country", response.country);
            result.put("lang", response.lang);
            result.put("state", response.state);
            result.put("url", response.url);
            if (listener != null) {
                listener.onSuccess("weixin", 1, result);
            }
        } else if (response.errorCode == -2
                || response.errorCode == -4) {
            if (listener != null) {
                listener.onStatus("weixin", 2);
            }
        } else {
            // Example: errorCode -1 with message "x" gives "weixin authorize error (-1):x".
            CharSequence error = TextUtils.concat("weixin authorize error (", String.valueOf(response.errorCode), "):", response.errorMessage);
            AccountException e = new AccountException(30001, response.errorCode, error.toString());
            if (listener != null) {
                listener.onError("weixin", 3, e);
            }
        }
    }

    @Override
    public void authorize(Activity activity, LoginBridge listener) {
        this.listener = listener;
        // If the app is not installed, onError reports code 35003 synchronously and no request is
        // sent.
        if (isWechatInstalled()) {
            WeixinAuth.Req req = new WeixinAuth.Req();
            req.scope = scope;
            req.state = "user_center_auth";
            api.sendRequest(req);
        } else {
            AccountException e = new AccountException(30000, 35003, "wechat not installed.");
            if (this.listener != null) {
                this.listener.onError("weixin", 3, e);
            }
        }
    }

    @Override
    public void init(Context context, PlatformConfig config) {
        super.init(context, config);
        WeixinSession weixinSession = (WeixinSession) config;
        // Each init creates a new api and registers appId with it.
        api = WeixinApiFactory.createApi(context.getApplicationContext(), weixinSession.appId);
        api.registerApp(weixinSession.appId);
    }


    public WeixinApi getApi() {
        return api;
    }

    public WeixinEventHandler getCallback() {
        return callback;
    }
}
