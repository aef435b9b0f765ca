/*
 * Session for one login attempt. init must run first, because it stores the CtLoginParams that
 * authorize reads. authorize stores the bridge, initializes CtAuth with the app id and key, and
 * asks it for a pre-code. The SDK answers asynchronously, and the answer is parsed into either
 * onSuccess or onError on the bridge. Every error carries the first argument "ct_login" and the
 * second argument 3. Success carries 1. destroy clears the bridge, after which late SDK answers
 * are dropped without a callback.
 */
package accountx;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.support.v4.util.ArrayMap;

import cn.com.chinatelecom.account.api.CtAuth;
import cn.com.chinatelecom.account.api.ResultListener;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login session for pid "ct_login". It gets a pre-code from CtAuth and passes the JSON "data"
 * fields to the bridge.
 */
public class CtLoginAuthenticator extends PlatformSession {
    /**
     * Set by authorize and cleared by destroy. Every path checks it for null just before using it,
     * because the SDK may answer after destroy.
     */
    private LoginBridge loginCallback;
    /**
     * Assigned only in init. authorize dereferences it without a check.
     */
    private CtLoginParams loginConfig;

    /**
     * Only a "result" of 0 counts as success. Any other code goes to both the bridge and
     * ErrorReporter. A response without an integer "result", or a success without a "data"
     * object, reports error 3005 with inner code -10001. A null response produces no callback.
     */
    private void handleLoginResult(JSONObject response, String errorMsg) {
        if (response != null) {
            try {
                // getInt throws JSONException when "result" is missing or cannot be read as a
                // number, which leads to the 3005 path below.
                int code = response.getInt("result");
                if (code == 0) {
                    JSONObject data = response.getJSONObject("data");
                    Map<String, String> result = new ArrayMap<>();
                    // Every key in "data" is copied, and optString turns each value into a string.
                    for (Iterator<String> keys = data.keys(); keys.hasNext();) {
                        String key = keys.next();
                        result.put(key, data.optString(key));
                    }
                    if (loginCallback != null) {
                        loginCallback.onSuccess("ct_login", 1, result);
                    }
                } else if (loginCallback != null) {
                    // The server "msg" is added in brackets after the caller's text, e.g. errorMsg
                    // + "[" + msg + "]".
                    AccountException e =
                            new AccountException(3004, code,
                                    errorMsg + "[" + response.optString("msg") + "]");
                    loginCallback.onError("ct_login", 3, e);
                    // ErrorReporter gets the whole response wrapped in a JsonResult, after the
                    // bridge has already been told. It is not called when the bridge is null.
                    ErrorReporter.reportSso(context, "ct_login", new JsonResult(response));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (loginCallback != null) {
                    loginCallback.onError("ct_login", 3, new AccountException(
                            3005, -10001,
                            errorMsg));
                }
            }
        }
    }

    @Override
    public void destroy() {
        loginCallback = null;
    }

    @Override
    public void authorize(Activity activity, LoginBridge callback) {
        // Set before the SDK calls so that the async result and destroy() work on the same bridge.
        this.loginCallback = callback;
        final Context appContext = activity.getApplicationContext();
        // Needs loginConfig, so init() must have run before authorize(). CtAuth init has to come
        // before requestPreCode.
        CtAuth.getInstance().init(appContext, loginConfig.getAppId(), loginConfig.getAppKey(), null);
        CtAuth.getInstance().requestPreCode(null, new ResultListener() {
            @Override
            public void onResult(String preCode) {
                // An empty pre-code and one that will not parse both report error 3005 with inner
                // code -10001, unless destroy() has dropped the bridge.
                if (!TextUtils.isEmpty(preCode)) {
                    try {
                        JSONObject response = new JSONObject(preCode);
                        // A parsed response is never null here, so this path reaches the code
                        // checks in handleLoginResult rather than its silent null case.
                        handleLoginResult(response, "授权失败，请重新登录");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (loginCallback != null) {
                            loginCallback.onError("ct_login", 3, new AccountException(
                                    3005, -10001,
                                    "授权失败，请重新登录"));
                        }
                    }
                } else if (loginCallback != null) {
                    loginCallback.onError("ct_login", 3, new AccountException(
                            3005, -10001,
                            "授权失败，请重新登录"));
                }
            }
        });
    }

    @Override
    public void init(Context context, PlatformConfig params) {
        // super.init runs first, then the config is kept for authorize.
        super.init(context, params);
        // The cast requires a CtLoginParams; any other PlatformConfig type throws ClassCastException.
        this.loginConfig = (CtLoginParams) params;
    }
}
