/*
 * Checks a finished login and carries the user-info calls to the server. checkLogin turns a
 * TokenInfo into a UserInfo, or into a failure when any required field is missing. The three
 * user-info entry points all call send, which makes one AccountRequester request carrying the Q
 * and T cookies. Its success or error becomes a single QucRespResult that goes to the listener, so
 * results arrive through the callback rather than as a return value.
 */
package accountx;

import android.text.TextUtils;

import com.qihoo.browser.account.AccountApplication;
import com.qihoo.browser.account.api.listener.IQucUserInfoListener;
import com.qihoo.browser.account.api.model.QucReqParams;
import com.qihoo.browser.account.api.model.QucRespResult;

import java.util.HashMap;
import java.util.Map;

/**
 * The account API's checks on a login, and the calls behind the user-info API (QucRequestActivity).
 */
public class AccountApi2 {

    /**
     * A login holds when the server gave the account's qid and both its Q and T tokens; the
     * callback then gets it as a UserInfo, otherwise onFailure.
     */
    public static void checkLogin(TokenInfo token, LoginCallbackAdapter callback) {
        // A null token, or an empty qid, Q or T, leads to onFailure.
        if (token != null && !TextUtils.isEmpty(token.qid) && !TextUtils.isEmpty(token.qToken)
                && !TextUtils.isEmpty(token.tToken)) {
            callback.onSuccess(new UserInfo(token));
        } else {
            callback.onFailure();
        }
    }

    /** CommonAccount.getUserCustomInfo: the user's custom info comes back as data. */
    public static void getUserInfo(QucReqParams params, IQucUserInfoListener listener) {
        // The three entry points behave the same; params.method decides which server call is made.
        send(params, listener);
    }

    /** CommonAccount.modifyUserCustomInfo, UserIntf.modifyUserName and UserIntf.modifyNickName. */
    public static void editUserInfo(QucReqParams params, IQucUserInfoListener listener) {
        send(params, listener);
    }

    /** UserIntf.modifyUserHeadShot with the picture in head_pic. */
    public static void uploadHeadPic(QucReqParams params, IQucUserInfoListener listener) {
        send(params, listener);
    }

    /**
     * Calls params.method with params.params and the Q and T cookies. The reply's data goes back
     * as JSON text, and the session cookies the server sets as q and t. An error keeps the
     * server's errno, or -1 when there is none.
     */
    private static void send(QucReqParams params, final IQucUserInfoListener listener) {
        // Copied into a final local so both callbacks can tag their result with it.
        final String method = params.method;
        Map<String, String> cookies = new HashMap<>();
        // A null q or t is stored as a null map value.
        cookies.put("Q", params.q);
        cookies.put("T", params.t);
        new AccountRequester(AccountApplication.getInstance(), AccountConfig.getInstance(), new ApiCallback() {
            @Override
            public void onSuccess(GenericResponse response) {
                QucRespResult result = new QucRespResult();
                result.method = method;
                // Code 0 marks success; every error path sets a nonzero code.
                result.code = 0;
                // data stays null when the reply has no JSON value.
                if (response.getJsonValue() != null) {
                    result.data = response.getJsonValue().toString();
                }
                Map<String, String> headers = response.getHeaders();
                // The lookup uses the exact keys "Q" and "T"; a header that is missing leaves that
                // field null.
                if (headers != null) {
                    result.q = headers.get("Q");
                    result.t = headers.get("T");
                }
                listener.onResult(result);
            }

            @Override
            public void onError(int type, int errNo, String error, GenericResponse response) {
                QucRespResult result = new QucRespResult();
                result.method = method;
                // An errNo of 0 gives -1, so the code is never 0 on error; an errNo of 1020 stays
                // 1020.
                result.code = errNo != 0 ? errNo : -1;
                result.message = error;
                listener.onResult(result);
            }
        }).request(method, params.params, cookies, AccountApi.ResponseTemplate.RESPONSE_JSONOBJECT);
    }
}
