/*
 * Callback contract through which ThirdPartyLogin reports a platform sign-in: the platform result,
 * then a login token, profile data, a bind outcome, or an error, cancel or token error.
 */
package accountx;

import java.util.Map;

/**
 * for third-party login callback. {@link ThirdPartyLogin}
 */
public interface LoginCallback3 {
	void onPlatformLogin(String platform, int status, Map<String, String> params);

	void onError(int from, int code, String message);

	void onLoginData(String platform, TokenInfo tokenInfo);

	void onLoginResult(String accessToken, String openId, boolean mustSetInfo, String platform);

	void onTokenError(String message);

	void onUserInfo(String platform, String nickname, String mobile,
					String bindUid, String bindQid);

	void onLoginCancel(String platform);

	void onBound(String platform);

	void onBindError(int from, int code, String message);
}
