/*
 * Turns a platform SDK's sign-in outcome, received through the LoginBridge methods, into
 * LoginCallback3 calls and an account-server request. The constructor reads the request options
 * from a Bundle; onSuccess then reports onPlatformLogin and sends either CommonAccount.oauthLogin
 * or, when the bind flag is set, UserInfo.bindThird with the Q and T tokens. Subclasses supply the
 * error source code and the platform-specific request parameters taken from the SDK's result map.
 */
package accountx;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class ThirdPartyLogin implements LoginBridge {

	private Context context;
	private String qToken;
	private String tToken;
	private LoginCallback3 callback;
	/**
	 * Defaults, replaced by readArguments in the constructor.
	 */
	private String skipFill = "0";
	private String headIconSize = "s";
	private String userInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
	private boolean bindLogic = false;

	public ThirdPartyLogin(Context context, Bundle args, LoginCallback3 callback) {
		this.context = context;
		readArguments(args);
		this.callback = callback;
	}

	/**
	 * args must be non-null. Fields fall back from "oauth_user_info_fields" to "user_info_fields"
	 * to the built-in list; skipFill becomes "1" only for "1", so "true" or "yes" give "0".
	 */
	private void readArguments(Bundle args) {
		headIconSize = args.getString("user_head_icon_size");
		if (TextUtils.isEmpty(this.headIconSize)) {
			this.headIconSize = "s";
		}

		this.userInfoFields = args.getString("oauth_user_info_fields");

		if (TextUtils.isEmpty(this.userInfoFields)) {
			this.userInfoFields = args.getString("user_info_fields");
		}

		if (TextUtils.isEmpty(this.userInfoFields)) {
			this.userInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
		}

		String skipFill = args.getString("socialize_login_set_userinfo");
		if (TextUtils.isEmpty(skipFill)) {
			skipFill = "0";
		}
		if (skipFill.equals("1")) {
			skipFill = "1";
		} else {
			skipFill = "0";
		}

		this.skipFill = skipFill;
		this.bindLogic = args.getBoolean("key.is.bind.logic", false);
		// Both may be null when absent; only the bind request uses them.
		this.qToken = args.getString("qihoo_account_q");
		this.tToken = args.getString("qihoo_account_t");
	}

	protected abstract int getErrorCode();

	protected abstract Map<String, String> addExtraParams(Map<String, String> params);

	/**
	 * Forwarded to onTokenError with the platform name as its message; onStatus below forwards
	 * onLoginCancel whatever the state.
	 */
	@Override public void onCancel(String platform) {
		if (callback == null) {
			return;
		}
		callback.onTokenError(platform);
	}

	@Override public void onStatus(String platform, int state) {
		if (callback == null) {
			return;
		}
		callback.onLoginCancel(platform);
	}

	/**
	 * error must not be null.
	 */
	@Override public void onError(String platform, int state, AccountException error) {
		if (callback == null) {
			return;
		}
		// 30000 is reported with the error type 10003
		if (error.getCategory() == 30000) {
			this.callback.onError(10003, error.getErrorCode(), error.getMessage());
			return;
		}
		// Otherwise the subclass's getErrorCode names the error source.
		callback.onError(getErrorCode(), error.getErrorCode(), error.getMessage());
	}

	@Override public void onSuccess(final String platform, int state, Map<String, String> params) {
		if (callback == null) {
			return;
		}

		// onPlatformLogin always precedes the server request.
		callback.onPlatformLogin(platform, state, params);

		if (!bindLogic) {
			AccountRequester requester = new AccountRequester(context, AccountConfig
					.getInstance(), new ApiCallback() {
				// The cast relies on the ResponseFactory below returning TokenResult. A non-empty
				// access token goes to onLoginResult with the must-set-info flag; otherwise the
				// parsed profile goes to onLoginData.
				@Override public void onSuccess(GenericResponse response) {
					//login success.
					TokenResult result = (TokenResult) response;

					String accessToken = result.getAccessToken();
					String openId = result.getOpenId();
					if (!TextUtils.isEmpty(accessToken)) {
						callback.onLoginResult(accessToken, openId, result.isMust(), platform);
					} else {
						callback.onLoginData(platform, result.getUserProfile());
					}
				}

				@Override
				public void onError(int from, int code, String message, GenericResponse generic) {

					ThirdPartyLogin.this.callback.onError(from, code, message);

				}
			});

			Map<String, String> requestParams = new HashMap<>();

			requestParams.put("platform", platform);
			requestParams.put("skip_fill", skipFill);
			requestParams.put("head_type", headIconSize);
			requestParams.put("fields", userInfoFields);

			// Added last, so extra parameters can override platform, skip_fill, head_type and
			// fields.
			requestParams.putAll(addExtraParams(params));

			requester.executeRequest("CommonAccount.oauthLogin", requestParams, null, null, new AccountRequester.ResponseFactory() {

				// A response that fails to parse yields null.
				@Override public GenericResponse createResponse(String response) {
					TokenResult result = new TokenResult();
					if (result.parseJson(response)) {
						return result;
					}
					return null;
				}

			});
		} else {
			AccountRequester requester = new AccountRequester(context, AccountConfig
					.getInstance(), new ApiCallback() {
				@Override
				public void onSuccess(GenericResponse response) {
					//bind success
					callback.onBound(platform);

				}

				@Override
				public void onError(int from, int code, String message, GenericResponse generic) {

					// On 5049, generic is cast to AccountInfoResult and its nickname, mobile, bind
					// uid and bind qid are sent to onUserInfo.
					if (code != 5049) {

						ThirdPartyLogin.this.callback.onBindError(from, code, message);

					} else {
						AccountInfoResult result = (AccountInfoResult) generic;

						ThirdPartyLogin.this.callback.onUserInfo(platform, result.getNickname(),
								result.getMobile(), result.getBindUid(), result.getBindQid());

					}
				}
			});

			Map<String, String> requestParams = new HashMap<>();

			requestParams.put("platform", platform);

			// As above, extra parameters can replace platform.
			requestParams.putAll(addExtraParams(params));

			// The Q and T tokens from the arguments go in the third map, separate from the request
			// parameters.
			requester.executeRequest("UserInfo.bindThird", requestParams, new HashMap<String, String>() {
				{
					put("Q", qToken);
					put("T", tToken);
				}
			}, null, new AccountRequester.ResponseFactory() {

				@Override public GenericResponse createResponse(String response) {
					AccountInfoResult result = new AccountInfoResult();
					if (result.parseJson(response)) {
						return result;
					}
					return null;
				}

			});
		}
	}
}
