package accountx;

import java.util.Map;

/**
 * Callback set for a login flow; each method reports one kind of outcome to the caller.
 */
public interface LoginCallback4 {

    void onError(int platformError, int subErrorCode, String errMsg);

    void onNotice(String noticeText);

    void onLoginRequest(String loginEntryString, int errCode, Map<String, String> extendData);

    void onSuccess(String platName, TokenInfo tokenInfo);

    void onBindResult(String platform, String bindToken, boolean showTip, String extendData);

    void onMessage(String message);
}
