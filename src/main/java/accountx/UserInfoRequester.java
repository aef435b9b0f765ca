/*
 * Fetches a user's profile with their Q and T tokens and reports it as TokenInfo through a
 * TokenCallback. getUserInfo checks network and qid, builds a "CommonAccount.getUserInfo" request
 * with head type, field list and token cookies, and the task's onSuccess validates the reply,
 * prefers tokens taken from the reply cookies over the caller's and converts the result.
 */
package accountx;

import android.content.Context;
import android.text.TextUtils;

public class UserInfoRequester {
    private final Context context;
    private final AccountConfig config;
    private final TokenCallback callback;
    private String ssoTag = null;
    private String scene = null;

    public UserInfoRequester(Context context, AccountConfig config, TokenCallback callback) {
        this.context = context;
        this.config = config;
        this.callback = callback;
    }

    public final void getUserInfo(String qid, String qToken, String tToken) {
        // Defaults to head type "s" and a fixed comma-separated field list.
        getUserInfo(qid, qToken, tToken, "s", "qid,username,nickname,loginemail,head_pic,mobile");
    }

    public final void getUserInfo(String qid, String qToken, String tToken, String headType, String fields) {
        fetchUserInfo(qid, qToken, tToken, headType, fields, true);
    }

    private void fetchUserInfo(final String qid, final String qToken, final String tToken, String headType, String fields, boolean checkQid) {
        // qid is trimmed before the network check, so it must not be null.
        String trimmedQid = qid.trim();

        if (!NetworkUtils.isNetworkAvailable(context)) {
            callback.onError(10001, 20100, null);
            return;
        }

        if (checkQid) {
            if (TextUtils.isEmpty(trimmedQid)) {
                callback.onError(10002, 20015, null);
                return;
            }
        }

        // The tokens travel as Q and T cookies, and ApiRequest only sends them when both are
        // non-empty.
        ApiRequest request = new ApiRequest(context, config, "CommonAccount.getUserInfo")
                .addParam("head_type", headType)
                .addParam("fields", fields)
                .setTokenCookies(qToken, tToken);
        if (!TextUtils.isEmpty(ssoTag)) {
            request.addParam("sso_tag", ssoTag);
        }
        if (!TextUtils.isEmpty(scene)) {
            request.addParam("scene", scene);
        }

        new StringRequestTask(context, request) {
            @Override
            public void onError(Exception e) {
                int errno = 20107;
                if (e instanceof AccountException2) {
                    errno = ((AccountException2) e).getErrorCode();
                }
                callback.onError(10001, errno, e.getMessage());
            }

            @Override
            protected void onSuccess(String jsonResult) {
                UserResponse response = new UserResponse();
                if (!response.parseJson(jsonResult) || response.errno != 0) {
                    // Code 1042 goes to both onMessage and onRetryableError with the same message;
                    // an empty message becomes null in either branch.
                    if (response.errno == 1042) {
                        String message = TextUtils.isEmpty(response.errorMsg) ? null : response.errorMsg;
                        callback.onMessage(message);
                        callback.onRetryableError(10000, response.errno, message);
                    } else {
                        int errno = response.errno;
                        String errMsg = TextUtils.isEmpty(response.errorMsg) ? null : response.errorMsg;
                        callback.onError(10000, errno, errMsg);
                    }
                    return;
                }

                // A successful reply without a qid is still an error, type 10002 code 20002.
                if (TextUtils.isEmpty(response.qid)) {
                    callback.onError(10002, 20002, null);
                    return;
                }

                // When fillTokens returns false, the caller's qToken and tToken are set on the
                // response instead.
                if (!response.fillTokens(getResponseCookies())) {
                    response.qToken = qToken;
                    response.tToken = tToken;
                }

                // The untrimmed qid passed in is what reaches the conversion.
                TokenInfo info = response.toAccountInfo(qid);
                callback.onSuccess(info);
            }
        }.execute();
    }
}
