package accountx;

import org.json.JSONObject;

/**
 * onNeedVerify passes a verification type and mobile instead of a result.
 */
public interface LoginCallback {

    void onStart();

    void onSuccess(TokenInfo data);

    void onServerError(int errNo, String errMsg, JSONObject data);

    void onComplete();

    void onError(int type, int errNo, String errMsg, JSONObject data);

    void onNeedVerify(String type, String mobile);
}
