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
public class UserInfoLoginProvider extends ThirdPartyLogin {
    private String userInfoFields4 = "qid,username,nickname,loginemail,head_pic,mobile";
    private String headIconSize4 = "s";
    private String secType = "bool";
    private Context context4;
    private LoginCallback3 callback2;

    /**
     * A missing or empty value in loginParams falls back to a fixed default. Defaults are replaced
     * as a whole, never merged.
     */
    public UserInfoLoginProvider(Context context,
            Bundle loginParams, LoginCallback3 callback) {
        super(context, loginParams, callback);
        context4 = context;
        callback2 = callback;
        headIconSize4 = loginParams.getString("user_head_icon_size");
        if (TextUtils.isEmpty(headIconSize4)) {
            headIconSize4 = "s";
        }
        // "oauth_user_info_fields" takes priority over "user_info_fields". The fixed field list is
        // used only when both are empty.
        userInfoFields4 = loginParams.getString("oauth_user_info_fields");
        if (TextUtils.isEmpty(userInfoFields4)) {
            userInfoFields4 = loginParams.getString("user_info_fields");
        }

        if (TextUtils.isEmpty(userInfoFields4)) {
            userInfoFields4 = "qid,username,nickname,loginemail,head_pic,mobile";
        }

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
    protected Map<String, String> addExtraParams(Map<String, String> responseData) {
        return null;
    }

    @Override
    public void onSuccess(final String pid, int error, Map<String, String> bundle) {
        // With no callback, nothing is forwarded and no request is sent.
        if (callback2 != null) {
            // The platform result is forwarded before the server exchange starts, so both calls
            // reach the same callback.
            callback2.onPlatformLogin(pid, error, bundle);
            AccountRequester accountRequester =
                    new AccountRequester(context4, AccountConfig.getInstance(),
                            new ApiCallback() {

                                @Override
                                public void onError(int errorType, int errorCode, String errorMessage,
                                        GenericResponse response) {
                                    callback2.onError(errorType, errorCode, errorMessage);
                                }

                                @Override
                                public void onSuccess(GenericResponse responseData) {
                                    String jsonstr = responseData.getRawJson();
                                    UserResponse response = new UserResponse("user");
                                    boolean parseResult = response.parseJson(jsonstr);
                                    if (parseResult) {
                                        // A parsed reply with a nonzero errno is passed on as type
                                        // 10000, carrying the server's errno and message.
                                        if (response.errno != 0) {
                                            callback2.onError(10000, response.errno, response.errorMsg);
                                            return;
                                        }
                                        // Success needs a non-empty qid and headers that
                                        // parseHeaders accepts. A header failure reports
                                        // 10002/20002.
                                        if (!TextUtils.isEmpty(response.qid)) {
                                            boolean writeResult =
                                                    response.fillTokens(responseData.getHeaders());
                                            if (!writeResult) {
                                                callback2.onError(10002, 20002, null);
                                                return;
                                            }
                                            callback2.onLoginData(pid, response.toAccountInfo(""));
                                            return;
                                        }
                                    }
                                    // Reached when parsing fails or qid is empty; both cases
                                    // report 10002/20001.
                                    callback2.onError(10002, 20001, null);
                                }
                            });

            Map<String, String> params = new ArrayMap<>();
            params.put("head_type", headIconSize4);
            params.put("fields", userInfoFields4);
            // Taken from the "accessToken" entry of the platform bundle. If that key is absent,
            // null is put.
            params.put("cuAccessToken", bundle.get("accessToken"));
            params.put("sec_type", secType);
            params.put("is_keep_alive", "1");
            accountRequester.request("UserIntf.login", params, null,
                    AccountApi.ResponseTemplate.RESPONSE_STRING);
        }
    }

}
