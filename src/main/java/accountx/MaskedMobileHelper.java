/*
 * Asks VerifyManager for a masked mobile number and reports the outcome through
 * MaskedMobileCallback. Success needs result code "0" and a non-empty maskMobile. For example,
 * {"result":"0","maskMobile":"138xxxx1234"} yields success with "138****1234". Any other code, a
 * missing result field (which defaults to "-1"), an empty number or unparsable JSON reports
 * failure with the raw JSON as the error text.
 */
package accountx;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class MaskedMobileHelper {
    public static void requestMaskedMobile(final Context context, String secretKey, String appId,
            final MaskedMobileCallback callback) {
        final Context ctx = context.getApplicationContext();
        // init is outside the try, so an exception here reaches the caller instead of the
        // callback.
        VerifyManager.getInstance().init(ctx, appId, secretKey, null);
        try {
            VerifyManager.getInstance().startPreLogin(ctx, 10000, new ResultCallback() {
                @Override
                public void onResult(String json) {
                    try {
                        JSONObject result = new JSONObject(json);
                        String code = result.optString("result", "-1");
                        String mobile = result.optString("maskMobile", "").replace("x", "*");
                        if ("0".equals(code) && !mobile.isEmpty()) {
                            callback.onResult(true, mobile, "");
                        } else {
                            callback.onResult(false, "", json);
                        }
                    } catch (JSONException e) {
                        callback.onResult(false, "", json);
                    }
                }
            });
        } catch (final Exception e) {
            callback.onResult(false, "", e.getMessage());
            // After a start failure the callback has already been told, and the static pre-login
            // callback is cleared.
            VerifyManager.preLoginCallback = null;
        }
    }

    public interface MaskedMobileCallback {
        void onResult(boolean success, String number, String errorMsg);
    }
}
