/*
 * Fetches the local phone number through CtAuth: it initialises the SDK with the app id and key,
 * requests a pre-login and parses the JSON string that comes back. Success needs result 0 and
 * data.operatorType "CT", and then returns data.number. Every other path reports failure with a
 * message holding the raw result or the parse error. Nothing is posted to a Handler here, so the
 * callback runs on whichever thread calls the ResultListener.
 */
package accountx;

import android.content.Context;
import android.text.TextUtils;

import cn.com.chinatelecom.account.api.CtAuth;
import cn.com.chinatelecom.account.api.ResultListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电信本机号请求器
 */
public class CtPhoneInfoFetcher {
    public interface CtPhoneInfoCallback {
        void onResult(boolean success, String phone, String errorMsg);
    }

    public static void fetchPhoneInfo(final Context context, String ctAppId, String ctAppKey, final CtPhoneInfoCallback callback) {
        CtAuth.getInstance().init(context, ctAppId, ctAppKey, null);
        CtAuth.getInstance().requestPreLogin(null, new ResultListener() {
            @Override
            public void onResult(String result) {
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // getInt and getJSONObject throw JSONException when result or data is
                        // missing or of the wrong type, so such replies end in the catch below
                        // rather than in a partial success.
                        int resultCode = jsonObject.getInt("result");
                        if (resultCode == 0) {
                            JSONObject dataObj = jsonObject.getJSONObject("data");
                            String operatorType = dataObj.optString("operatorType");
                            if ("CT".equals(operatorType)) {
                                notifyCallback(callback, true, dataObj.optString("number"), "");
                            } else {
                                notifyCallback(callback, false, "", "operatorType is not CT :" + result);
                            }
                        } else {
                            notifyCallback(callback, false, "", "result is not 0 :" + result);
                            // Only a non-zero result is sent to ErrorReporter; empty replies,
                            // unparseable replies and the wrong operator are not.
                            ErrorReporter.reportSso(context, "ct_login", new JsonResult(jsonObject));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        notifyCallback(callback, false, "", "crash with " + e.getMessage());
                    }
                } else {
                    notifyCallback(callback, false, "", "PreLogin return empty message");
                }
            }
        });
    }

    private static void notifyCallback(CtPhoneInfoCallback callback, boolean success, String phone, String errorMsg) {
        if (callback != null) {
            callback.onResult(success, phone, errorMsg);
        }
    }
}
