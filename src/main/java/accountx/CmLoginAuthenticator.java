/*
 * Runs the one-key login through the AuthnHelper SDK in two stages: authorize first calls
 * getPhoneInfo, and only when that reports resultCode 103000 does it call loginAuth with this
 * object as the TokenListener, so the second result arrives in onGetTokenComplete. Both stages
 * post their handling to a main-looper Handler, so LoginBridge callbacks run on the main thread.
 * init must run before authorize, because it sets loginParams, handler and authnHelper. The
 * listener field is shared by both stages and by destroy.
 */
package accountx;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.ArrayMap;

import com.cmic.sso.sdk.auth.AuthnHelper;
import com.cmic.sso.sdk.auth.TokenListener;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 移动一键登录授权器
 */
public class CmLoginAuthenticator extends PlatformSession implements TokenListener {
    private CmLoginParams loginParams;
    private LoginBridge listener;
    private String authFailMessage;
    private Handler handler;

    private AuthnHelper authnHelper;

    @Override
    public void init(Context context, PlatformConfig params) {
        super.init(context, params);
        // The generic config is cast here, so params must be a CmLoginParams or init throws
        // ClassCastException.
        loginParams = (CmLoginParams) params;
        // Bound to the main looper so SDK results are handled on the UI thread, whichever thread
        // the SDK calls back on.
        handler = new Handler(Looper.getMainLooper());
        authnHelper = AuthnHelper.getInstance(context.getApplicationContext());
    }

    @Override
    public void authorize(Activity activity, final LoginBridge listener) {
        // Kept in a field so destroy can detach it.
        this.listener = listener;
        final String cmAppId = loginParams.getAppId();
        final String cmAppKey = loginParams.getAppKey();

        authFailMessage = "授权失败，请重新登录";
        final Context context = activity.getApplicationContext();
        AuthnHelper.getInstance(context).getPhoneInfo(cmAppId, cmAppKey, new TokenListener() {
            @Override
            public void onGetTokenComplete(final JSONObject jsonObject) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only resultCode 103000 continues to loginAuth. Any other code ends with
                        // status 3, and operatorType is appended in brackets to the message; after
                        // destroy it is dropped.
                        String resultCode = jsonObject.optString("resultCode");
                        if ("103000".equals(resultCode)) {
                            authnHelper.loginAuth(cmAppId, cmAppKey, CmLoginAuthenticator.this);
                        } else if (CmLoginAuthenticator.this.listener != null) {
                            CmLoginAuthenticator.this.listener.onError(loginParams.getName(), 3, new AccountException(
                                    3004, Integer.parseInt(resultCode), authFailMessage
                                    + "[" + jsonObject.optString("operatorType") + "]"));
                            ErrorReporter.reportSso(context, "cm_login", new JsonResult(jsonObject));
                        }
                    }
                });
            }
        });
    }

    @Override
    public void destroy() {
        // Results posted after destroy are then dropped by the listener checks in
        // authorize and handleTokenResult.
        this.listener = null;
    }

    @Override
    public void onGetTokenComplete(final JSONObject jsonObject) {
        handleTokenResult(jsonObject);
    }

    /**
     * Dispatches the loginAuth result on the main thread. Code 103000 copies every top-level JSON
     * key into a string map and reports status 1. Code 102121 reports status 2 with no data. Any
     * other code reports status 3 with resultDesc as the message and sends the raw JSON to
     * ErrorReporter; both happen only while a listener is attached.
     */
    private void handleTokenResult(final JSONObject jsonObject) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                String resultCode = jsonObject.optString("resultCode");
                if ("103000".equals(resultCode)) {
                    // Values are read with optString, so numbers, booleans and nested objects
                    // reach the map as text; for example, a numeric 1 becomes "1".
                    Map<String, String> data = new ArrayMap<String, String>();
                    Iterator<String> it = jsonObject.keys();
                    while (it.hasNext()) {
                        String key = it.next();
                        data.put(key, jsonObject.optString(key));
                    }
                    if (listener != null) {
                        listener.onSuccess(loginParams.getName(), 1, data);
                    }
                } else if ("102121".equals(resultCode)) {
                    if (listener != null) {
                        listener.onStatus(loginParams.getName(), 2);
                    }
                } else {
                    if (listener != null) {
                        listener.onError(loginParams.getName(), 3, new AccountException(
                                3004, Integer.parseInt(resultCode), jsonObject.optString("resultDesc")));
                        ErrorReporter.reportSso(context, "cm_login", new JsonResult(jsonObject));
                    }
                }
            }
        });
    }
}
