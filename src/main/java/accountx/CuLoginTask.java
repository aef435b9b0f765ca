/*
 * Completes a platform login on the account server: once the platform reports success, the access
 * token it returned is sent to "UserIntf.login", and the reply becomes account data or an error.
 * The constructor settles the request options from the login bundle once. onSuccess then forwards
 * the platform result, builds an AccountRequester whose ApiCallback reads the reply, and sends the
 * request. Each reply ends in a single callback call, either onLoginData or onError, made from
 * that ApiCallback.
 */
package accountx;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.v4.util.ArrayMap;

import java.util.Map;

/**
 * Trades the platform access token for an account through "UserIntf.login" and reports each
 * outcome through LoginCallback3.
 */
public class CuLoginTask extends ThirdPartyLogin {
    /**
     * The constructor always overwrites these initial values and uses the same strings as its
     * fallbacks.
     */
    private String userInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
    private String headIconSize = "s";
    private String secType = "bool";
    /**
     * Context and callback are kept here as well as passed to the superclass because onSuccess and
     * its ApiCallback use them directly.
     */
    private Context context;
    private LoginCallback3 callback;

    /**
     * A missing or empty value in loginParams falls back to a fixed default. Defaults are replaced
     * as a whole, never merged.
     */
    public CuLoginTask(Context context,
            Bundle loginParams, LoginCallback3 callback) {
        super(context, loginParams, callback);
        this.context = context;
        this.callback = callback;
        // loginParams must be non-null. Bundle.getString returns null for a missing key, and
        // TextUtils.isEmpty treats null like an empty string.
        headIconSize = loginParams.getString("user_head_icon_size");
        if (TextUtils.isEmpty(headIconSize)) {
            headIconSize = "s";
        }
        // "oauth_user_info_fields" takes priority over "user_info_fields". The fixed field list is
        // used only when both are empty.
        userInfoFields = loginParams.getString("oauth_user_info_fields");
        if (TextUtils.isEmpty(userInfoFields)) {
            userInfoFields = loginParams.getString("user_info_fields");
        }

        if (TextUtils.isEmpty(userInfoFields)) {
            userInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
        }

        // The value is sent unchanged as "sec_type". For example, a bundle without
        // "user_login_sec_type" sends "bool".
        secType = loginParams.getString("user_login_sec_type");
        if (TextUtils.isEmpty(secType)) {
            secType = "bool";
        }
    }

    @Override
    protected int getErrorCode() {
        return 1008;
    }

    @Override
    protected Map<String, String> addExtraParams(Map<String, String> params) {
        return null;
    }

    /**
     * data must be non-null whenever a callback is set, because the token is read from it after
     * onPlatformLogin has already run.
     */
    @Override
    public void onSuccess(final String platform, int status, Map<String, String> data) {
        // With no callback, nothing is forwarded and no request is sent.
        if (callback != null) {
            // The platform result is forwarded before the server exchange starts, so both calls
            // reach the same callback.
            callback.onPlatformLogin(platform, status, data);
            // A new requester is built for each platform success, so repeated successes send
            // separate requests, each with its own ApiCallback.
            AccountRequester accountRequester =
                    new AccountRequester(context, AccountConfig.getInstance(),
                            new ApiCallback() {

                                @Override
                                public void onError(int errorType, int errorCode, String errorMessage,
                                        GenericResponse response) {
                                    // Transport and server failures reach the login callback
                                    // unchanged, and the GenericResponse is dropped.
                                    callback.onError(errorType, errorCode, errorMessage);
                                }

                                @Override
                                public void onSuccess(GenericResponse responseData) {
                                    // The request asks for RESPONSE_STRING, so the raw JSON is
                                    // parsed into a UserResponse here.
                                    UserResponse response = new UserResponse("user");
                                    if (response.parseJson(responseData.getRawJson())) {
                                        // A parsed reply with a nonzero errno is passed on as type
                                        // 10000, carrying the server's errno and message.
                                        if (response.errno != 0) {
                                            callback.onError(10000, response.errno, response.errorMsg);
                                            return;
                                        }
                                        // Success needs a non-empty qid and headers that
                                        // parseHeaders accepts. A header failure reports
                                        // 10002/20002.
                                        if (!TextUtils.isEmpty(response.qid)) {
                                            // Tokens come from the response headers, not the JSON
                                            // body, so a body with a qid still fails when
                                            // fillTokens rejects the headers.
                                            if (!response.fillTokens(responseData.getHeaders())) {
                                                callback.onError(10002, 20002, null);
                                                return;
                                            }
                                            // The platform name from the outer onSuccess goes
                                            // along with the account, which toAccountInfo builds
                                            // with an empty string argument.
                                            callback.onLoginData(platform, response.toAccountInfo(""));
                                            return;
                                        }
                                    }
                                    // Reached when parsing fails or qid is empty; both cases
                                    // report 10002/20001.
                                    callback.onError(10002, 20001, null);
                                }
                            });

            Map<String, String> params = new ArrayMap<>();
            params.put("head_type", headIconSize);
            params.put("fields", userInfoFields);
            // Taken from the "accessToken" entry of the platform bundle. If that key is absent,
            // null is put.
            params.put("cuAccessToken", data.get("accessToken"));
            params.put("sec_type", secType);
            params.put("is_keep_alive", "1");
            // The reply comes back through the ApiCallback built above; the third argument is
            // passed as null.
            accountRequester.request("UserIntf.login", params, null,
                    AccountApi.ResponseTemplate.RESPONSE_STRING);
        }
    }

}
