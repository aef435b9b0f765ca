/*
 * Declares the callbacks a login flow reports through: typed errors, notices, extra login
 * requests, token success, bind results and plain messages.
 */
package accountx;

import java.util.Map;

public interface LoginCallback4 {

    void onError(int errorType, int errorCode, String errorMsg);

    void onNotice(String platform);

    void onLoginRequest(String platform, int code, Map<String, String> extras);

    void onSuccess(String platform, TokenInfo tokenInfo);

    void onBindResult(String accessToken, String openId, boolean mustSetInfo, String platform);

    void onMessage(String message);
}
