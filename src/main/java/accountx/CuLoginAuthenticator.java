/*
 * Login session that runs in two SDK steps. authorize stores the bridge and starts pre-login. A
 * pre-login answer with result 0 leads to fetchAccessToken, which starts verification, and the
 * verification answer goes to handleTokenResponse. A thrown exception, an unparsable answer or a
 * non-zero code all become an AccountException with code 3004, sent through onError with
 * "cu_login" and 3. The access token is sent through onSuccess with 1. destroy clears the bridge,
 * so answers arriving later are dropped.
 */
package accountx;

import android.app.Activity;
import android.content.Context;
import android.support.v4.util.ArrayMap;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Two-step login under pid "cu_login": startPreLogin first, then startVerify for an access token.
 * Every outcome reaches the bridge once.
 */
public class CuLoginAuthenticator extends PlatformSession {
    /**
     * Shared by every step: set in authorize, cleared in destroy, and checked for null at each
     * use.
     */
    private LoginBridge loginCallback;

    /**
     * Second step. It runs only after pre-login returned a result of 0.
     */
    private void fetchAccessToken(final Context appContext) {
        try {
            // The same 10000 as pre-login is passed as the second argument. The answer comes back
            // through the callback, not a return value.
            VerifyManager.getInstance().startVerify(appContext, 10000, new ResultCallback() {
                @Override
                public void onResult(String json) {
                    try {
                        // An answer that does not parse throws here, and the catch reports 3004
                        // with the exception attached. handleTokenResponse therefore never gets a
                        // null response from this path.
                        JSONObject response = new JSONObject(json);
                        handleTokenResponse(response);
                    } catch (Exception e) {
                        if (loginCallback != null) {
                            loginCallback.onError("cu_login", 3, new AccountException(
                                    3004, "cu_login", e));
                        }
                    }
                }
            });
        } catch (Exception e) {
            if (loginCallback != null) {
                loginCallback.onError("cu_login", 3, new AccountException(
                        3004, "cu_login", e));
            }
            // If startVerify throws, the static VerifyManager.loginCallback is cleared after the
            // error is reported.
            VerifyManager.loginCallback = null;
        }
    }

    private void handleTokenResponse(JSONObject response) {
        if (response != null) {
            try {
                // "result" is read as a string defaulting to "-1", so a missing key takes the
                // error path.
                String code = response.optString("result", "-1");
                if ("0".equals(code)) {
                    // A success without a "content" object throws JSONException, which is reported
                    // as 3004 with the exception attached.
                    JSONObject data = response.getJSONObject("content");
                    Map<String, String> result = new ArrayMap<>();
                    // Only the "accessToken" key is kept from "content". If it is absent, success
                    // is reported with an empty map.
                    for (Iterator<String> it = data.keys(); it.hasNext();) {
                        String key = it.next();
                        if ("accessToken".equals(key)) {
                            result.put(key, data.optString(key));
                        }
                    }
                    if (loginCallback != null) {
                        loginCallback.onSuccess("cu_login", 1, result);
                    }
                } else if (loginCallback != null) {
                    // A non-numeric code throws NumberFormatException here. The catch in the
                    // fetchAccessToken callback turns it into 3004.
                    AccountException e = new AccountException(3004,
                            Integer.valueOf(code), "授权失败，请重新登录");
                    loginCallback.onError("cu_login", 3, e);
                    // The full response goes to ErrorReporter only when the bridge is still set,
                    // after the bridge's onError.
                    ErrorReporter.reportSso(context, "cu_login", new JsonResult(response));
                }
            } catch (JSONException e) {
                if (loginCallback != null) {
                    loginCallback.onError("cu_login", 3, new AccountException(
                            3004, "cu_login", e));
                }
            }
        } else {
            // A null response is reported as 3004 with inner code -1.
            if (loginCallback != null) {
                loginCallback.onError("cu_login", 3, new AccountException(
                        3004, -1, "授权失败，请重新登录"));
            }
        }
    }

    @Override
    public void destroy() {
        loginCallback = null;
    }

    @Override
    public void authorize(Activity activity, LoginBridge callback) {
        // Every callback checks this field for null, so results arriving after destroy() are
        // dropped.
        this.loginCallback = callback;
        final Context appContext = activity.getApplicationContext();
        try {
            VerifyManager.getInstance().startPreLogin(appContext, 10000, new ResultCallback() {

                @Override
                public void onResult(String json) {
                    try {
                        JSONObject response = new JSONObject(json);
                        // Any result other than 0, including a missing one, ends the login with
                        // 3004/-1.
                        if (response.optInt("result", -1) == 0) {
                            // The application context captured in authorize is reused, so the
                            // second step does not depend on the activity.
                            fetchAccessToken(appContext);
                        } else {
                            if (loginCallback != null) {
                                loginCallback.onError("cu_login", 3, new AccountException(
                                        3004, -1, "授权失败，请重新登录"));
                            }
                        }
                    } catch (Exception e) {
                        if (loginCallback != null) {
                            loginCallback.onError("cu_login", 3, new AccountException(
                                    3004, "cu_login", e));
                        }
                    }
                }
            });
        } catch (Exception e) {
            if (loginCallback != null) {
                loginCallback.onError("cu_login", 3, new AccountException(
                        3004, "cu_login", e));
            }
            // If startPreLogin throws, the static pre-login callback is cleared after the error is
            // reported.
            VerifyManager.preLoginCallback = null;
        }
    }

    @Override
    public void init(Context context, PlatformConfig params) {
        // Only delegates to the parent. This session keeps no parameters of its own.
        super.init(context, params);
    }
}
