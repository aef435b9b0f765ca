package accountx;

import android.text.TextUtils;

/**
 * The account API's checks on a login.
 */
public class AccountApi2 {

    /**
     * A login holds when the server gave the account's qid and both its Q and T tokens; the
     * callback then gets it as a UserInfo, otherwise onFailure.
     */
    public static void checkLogin(TokenInfo token, LoginCallbackAdapter callback) {
        if (token != null && !TextUtils.isEmpty(token.qid) && !TextUtils.isEmpty(token.qToken)
                && !TextUtils.isEmpty(token.tToken)) {
            callback.onSuccess(new UserInfo(token));
        } else {
            callback.onFailure();
        }
    }
}
