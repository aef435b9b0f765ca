/*
 * Runs WeChat login: authorize sends a SendAuth request when the app is installed, and the answer
 * returns later through WeixinCallbackActivity, which passes it to callback and on to
 * handleAuthResponse. That method reports success with status 1, user cancel or denial through
 * onStatus with 2, and any other error code with status 3 and category 30001. init makes the
 * IWXAPI and registers the app id on every lookup.
 */
package accountx;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

public class WeixinLoginService extends PlatformSession {

    private IWXAPI api;
    /**
     * Set by authorize and cleared by destroy; results that arrive after destroy are dropped.
     */
    private LoginBridge listener;
    private String scope = "snsapi_userinfo,snsapi_friend,snsapi_message";


    private IWXAPIEventHandler callback = new IWXAPIEventHandler() {
        @Override
        public void onReq(BaseReq baseReq) {
        }

        @Override
        public void onResp(BaseResp baseResp) {
            // type 1 is an authorization response
            if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
                handleAuthResponse((SendAuth.Resp) baseResp);
            }
        }
    };

    private boolean isWechatInstalled() {
        return api.isWXAppInstalled();
    }

    @Override
    public void destroy() {
        listener = null;
    }

    /**
     * E.g. errCode -1 with errStr "x" gives the message "weixin authorize error (-1):x", and the
     * errCode also becomes the exception's code.
     */
    protected void handleAuthResponse(SendAuth.Resp response) {
        if (response.errCode == BaseResp.ErrCode.ERR_OK) {
            HashMap<String, String> result = new HashMap<String, String>();
            result.put("code", response.code);
            result.put("country", response.country);
            result.put("lang", response.lang);
            result.put("state", response.state);
            result.put("url", response.url);
            if (listener != null) {
                listener.onSuccess("weixin", 1, result);
            }
        } else if (response.errCode == BaseResp.ErrCode.ERR_USER_CANCEL
                || response.errCode == BaseResp.ErrCode.ERR_AUTH_DENIED) {
            if (listener != null) {
                listener.onStatus("weixin", 2);
            }
        } else {
            CharSequence error = TextUtils.concat("weixin authorize error (", String.valueOf(response.errCode), "):", response.errStr);
            AccountException e = new AccountException(30001, response.errCode, error.toString());
            if (listener != null) {
                listener.onError("weixin", 3, e);
            }
        }
    }

    @Override
    public void authorize(Activity activity, LoginBridge listener) {
        this.listener = listener;
        if (isWechatInstalled()) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = scope;
            // Sent as the request's state; handleAuthResponse copies the returned state into the
            // result map.
            req.state = "user_center_auth";
            api.sendReq(req);
        } else {
            // Not installed: reported at once, with status 3, category 30000 and code 35003.
            AccountException e = new AccountException(30000, 35003, "wechat not installed.");
            if (this.listener != null) {
                this.listener.onError("weixin", 3, e);
            }
        }
    }

    @Override
    public void init(Context context, PlatformConfig config) {
        super.init(context, config);
        WeixinLoginParams weixinParams = (WeixinLoginParams) config;
        // Uses the application context, so the API object does not hold the caller's context.
        api = WXAPIFactory.createWXAPI(context.getApplicationContext(), weixinParams.appId);
        api.registerApp(weixinParams.appId);
    }


    /**
     * Read by WeixinCallbackActivity to pass incoming intents to this session's API.
     */
    public IWXAPI getApi() {
        return api;
    }

    public IWXAPIEventHandler getCallback() {
        return callback;
    }
}
