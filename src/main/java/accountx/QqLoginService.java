/*
 * Runs login through the Tencent SDK and turns its callbacks into LoginBridge calls. Completion
 * gives status 1 with the parsed response, cancel gives onStatus with 2, and an error gives status
 * 3 with category 30002 and the SDK's error code. AuthPlatformRegistry forwards activity results
 * here, so the SDK can deliver them to this listener.
 */
package accountx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Session for the key "qq". Its config must be a QqLoginParams, or init throws ClassCastException.
 */
public class QqLoginService extends PlatformSession implements IUiListener {

    private Tencent tencent;
    private String scope = "all";
    private LoginBridge listener;
    private PlatformConfig platformConfig;

    private boolean isSsoAvailable(Activity activity) {
        if (!tencent.a(activity)) {
            return false;
        }
        return true;
    }

    @Override
    public void destroy() {
        // Only drops the listener; callbacks that arrive afterwards are ignored.
        listener = null;
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        Tencent.onActivityResultData(requestCode, resultCode, data, this);
    }

    @Override
    public void authorize(Activity activity, LoginBridge listener) {
        this.listener = listener;
        // Chooses between the SDK's two login calls by isSsoAvailable; both report back to this
        // object.
        if (isSsoAvailable(activity)) {
            tencent.a(activity, scope, this);
        } else {
            tencent.b(activity, scope, this);
        }
    }

    @Override
    public void init(Context context, PlatformConfig config) {
        super.init(context, config);
        this.platformConfig = config;
        QqLoginParams qqParams = (QqLoginParams) platformConfig;
        // init runs on every getHandler call, so the Tencent instance is made again each time the
        // session is looked up.
        tencent = Tencent.createInstance(qqParams.appId, context);
    }

    @Override
    public void onError(UiError error) {
        if (listener != null) {
            AccountException accountException = new AccountException(30002, error.errorCode, error.errorMessage);
            // The platform name comes from the config, not from a fixed string.
            listener.onError(platformConfig.getName(), 3, accountException);
        }
    }

    @Override
    public void onComplete(Object response) {
        if (listener != null) {
            listener.onSuccess(platformConfig.getName(), 1, parseResponse(response));
        }
    }

    /**
     * Returns an empty map for a null, blank or unparseable response. Missing fields become "",
     * except ret, which becomes "-1", and uid copies openid; e.g. {"openid":"abc","ret":0} gives
     * openid and uid "abc", ret "0", the rest empty.
     */
    protected Map<String, String> parseResponse(Object response) {
        Map<String, String> rt = new HashMap<>();
        if (response == null) {
            return rt;
        }
        String json = response.toString().trim();
        if (TextUtils.isEmpty(json)) {
            return rt;
        }


        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonObject == null) {
            return rt;
        }

        rt.put("auth_time", jsonObject.optString("auth_time", ""));
        rt.put("pay_token", jsonObject.optString("pay_token", ""));
        rt.put("pf", jsonObject.optString("pf", ""));
        rt.put("ret", String.valueOf(jsonObject.optInt("ret", -1)));
        rt.put("sendinstall", jsonObject.optString("sendinstall", ""));
        rt.put("page_type", jsonObject.optString("page_type", ""));
        rt.put("appid", jsonObject.optString("appid", ""));
        rt.put("openid", jsonObject.optString("openid", ""));
        rt.put("uid", jsonObject.optString("openid", ""));
        rt.put("expires_in", jsonObject.optString("expires_in", ""));
        rt.put("pfkey", jsonObject.optString("pfkey", ""));
        rt.put("access_token", jsonObject.optString("access_token", ""));

        return rt;
    }

    @Override
    public void onCancel() {
        if (listener != null) {
            // Cancel goes through onStatus with 2, not through LoginBridge.onCancel.
            listener.onStatus(platformConfig.getName(), 2);
        }
    }
}
