/*
 * Turns a successful platform login into an account session. onSuccess first forwards the platform
 * result to LoginCallback3, then sends the platform access code and gwAuth to the UserIntf.login
 * API and maps the parsed UserResponse to either onLoginData or onError. The constructor reads the
 * head icon size, the user info fields and the sec type from the Bundle once, with defaults, and
 * these values go into every login request. With a null callback, nothing happens at all.
 */
package accountx;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.v4.util.ArrayMap;

import java.util.Map;

/**
 * 中国电信登录Task
 */
public class CtLoginTask extends ThirdPartyLogin {

    private Context context;
    private LoginCallback3 listener;
    private String userInfoFields;
    private String headIconSize;
    private String secType;

    public CtLoginTask(Context ctxt, Bundle data, LoginCallback3 callback) {
        super(ctxt, data, callback);

        userInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
        headIconSize = "s";
        secType = "bool";
        context = ctxt;
        listener = callback;
        // Each option falls back to its default when it is absent or empty; for example, a Bundle
        // without user_head_icon_size gives head_type "s".
        headIconSize = data.getString("user_head_icon_size");
        if (TextUtils.isEmpty(headIconSize)) {
            headIconSize = "s";
        }
        // Fields come from oauth_user_info_fields, else user_info_fields, else the default list;
        // for example, with only user_info_fields="qid,mobile" the request sends
        // fields="qid,mobile".
        userInfoFields = data.getString("oauth_user_info_fields");

        if (TextUtils.isEmpty(userInfoFields)) {
            userInfoFields = data.getString("user_info_fields");
        }
        if (TextUtils.isEmpty(userInfoFields)) {
            userInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
        }
        secType = data.getString("user_login_sec_type");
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


    @Override
    public void onSuccess(final String platform, int status, Map<String, String> data) {
        if(listener != null) {
            listener.onPlatformLogin(platform, status, data);

            AccountRequester task = new AccountRequester(context, AccountConfig.getInstance(), new ApiCallback() {
                @Override
                public void onSuccess(GenericResponse result) {

                    // 解析用户数据
                    UserResponse response = new UserResponse("user");
                    // An unparseable body or an empty qid gives onError(10002, 20001), and a
                    // non-zero errno is passed on under 10000 with the server message. Tokens that
                    // cannot be filled from the response headers give onError(10002, 20002). Only
                    // a parsed errno 0 response with a qid and tokens reaches onLoginData.
                    if (response.parseJson(result.getRawJson())) {
                        if (0 != response.errno) {
                            listener.onError(10000,
                                    response.errno, response.errorMsg);
                        } else {
                            if (!TextUtils.isEmpty(response.qid)) {
                                if (response.fillTokens(result.getHeaders())) {
                                    listener.onLoginData(platform, response.toAccountInfo(""));
                                } else {
                                    listener.onError(10002,
                                            20002, null);
                                }
                            } else {
                                listener.onError(10002,
                                        20001, null);
                            }
                        }
                    } else {
                        listener.onError(10002,
                                20001, null);
                    }
                }

                @Override
                public void onError(int errCode, int extraCode, String description, GenericResponse response) {
                    // Request-level failures are passed on with their type, code and description,
                    // and the response object is dropped.
                    listener.onError(errCode, extraCode,
                            description);
                }
            });
            Map<String, String> parameters = new ArrayMap<String, String>();
            parameters.put("head_type", headIconSize);
            parameters.put("fields", userInfoFields);
            // cttoken is taken from the platform data key accessCode, and gwAuth is copied under
            // its own name.
            parameters.put("cttoken", data.get("accessCode"));
            parameters.put("gwAuth", data.get("gwAuth"));
            parameters.put("sec_type", secType);
            parameters.put("is_keep_alive", "1");
            task.request("UserIntf.login", parameters, null, AccountApi.ResponseTemplate.RESPONSE_STRING);
        }
    }
}
