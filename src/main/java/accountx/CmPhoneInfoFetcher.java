/*
 * Fetches the masked local phone number through the AuthnHelper SDK, but only after getNetworkType
 * reports operatortype 1; otherwise it fails at once without calling getPhoneInfo. The SDK result
 * is posted to the main looper before the callback runs, while the early failure is delivered
 * synchronously on the caller's thread. Every outcome goes through notifyCallback, so a null
 * callback drops the result.
 */
package accountx;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cmic.sso.sdk.auth.AuthnHelper;
import com.cmic.sso.sdk.auth.TokenListener;

import org.json.JSONObject;

/**
 * 移动本机号请求器
 */
public class CmPhoneInfoFetcher {
    public interface CmPhoneInfoCallback {
        void onResult(boolean success, String phone, String errorMsg);
    }

    public static void fetchPhoneInfo(final Context context, String cmAppId, String cmAppKey, final CmPhoneInfoCallback callback) {
        AuthnHelper authnHelper = AuthnHelper.getInstance(context.getApplicationContext());
        JSONObject networkType = authnHelper.getNetworkType(context);
        if (networkType != null) {
            // optInt yields 0 when the key is missing, so an absent operatortype also takes the
            // failure path below.
            int operatorType = networkType.optInt("operatortype");
            if (1 == operatorType) {
                requestPhoneInfo(context, cmAppId, cmAppKey, callback);
                return;
            }
        }
        notifyCallback(callback, false, "", "operatortype != 1 || networkType is null");
    }

    private static void notifyCallback(CmPhoneInfoCallback callback, boolean success, String phone, String errorMsg) {
        if (callback != null) {
            callback.onResult(success, phone, errorMsg);
        }
    }

    private static void requestPhoneInfo(final Context context, String cmAppId, String cmAppKey, final CmPhoneInfoCallback callback) {
        AuthnHelper authnHelper = AuthnHelper.getInstance(context.getApplicationContext());
        authnHelper.getPhoneInfo(cmAppId, cmAppKey, new TokenListener() {
            @Override
            public void onGetTokenComplete(final JSONObject jsonObject) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        String resultCode = jsonObject.optString("resultCode");
                        if ("103000".equals(resultCode)) {
                            notifyCallback(callback, true, jsonObject.optString("securityphone"), "");
                        } else {
                            // For any code other than 103000, the message is the code in brackets,
                            // for example "[200]", and the raw JSON goes to ErrorReporter under
                            // cm_login.
                            notifyCallback(callback, false, "", "[" + jsonObject.optString("resultCode") + "]");
                            ErrorReporter.reportSso(context, "cm_login", new JsonResult(jsonObject));
                        }
                    }
                });
            }
        });
    }
}
