package accountx;

import org.json.JSONObject;

/**
 * onNeedVerify passes the login e-mail and its mail site instead of a result.
 */
public interface LoginCallback {

    void onCaptchaRequired();

    void onSuccess(TokenInfo data);

    void onServerError(int errNo, String errMsg, JSONObject data);

    void onCaptchaError();

    void onError(int type, int errNo, String errMsg, JSONObject data);

    void onNeedVerify(String loginEmail, String mailHostUrl);
}
