/*
 * Starts a request activity for each user-info call and routes its result back to the listener
 * kept under that request's method name. After a successful result for one of the listed
 * profile-editing methods, it asks AccountDispatcher to refresh the stored session with the
 * result's tokens.
 */
package accountx;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.browser.account.AccountApplication;
import com.qihoo.browser.account.QucRequestActivity;
import com.qihoo.browser.account.api.listener.IQucUserInfoListener;
import com.qihoo.browser.account.api.model.QucReqParams;
import com.qihoo.browser.account.api.model.QucRespResult;

import java.util.HashMap;
import java.util.Map;

public class UserInfoDispatcher {
    /**
     * Holds one listener per method name. A second request for the same method replaces the first
     * listener, and a null listener leaves any earlier one in place.
     */
    private Map<String, IQucUserInfoListener> pendingListeners;

    private static UserInfoDispatcher instance;
    private UserInfoDispatcher() {
        this.pendingListeners = new HashMap<>();
    }

    public static UserInfoDispatcher getInstance() {
        if (instance == null) {
            synchronized (UserInfoDispatcher.class) {
                if (instance == null) {
                    instance = new UserInfoDispatcher();
                }
            }
        }
        return instance;
    }


    public void request(QucReqParams params, IQucUserInfoListener listener) {
        if (listener != null) {
            this.pendingListeners.put(params.method, listener);
        }

        Context context = AccountApplication.getInstance();
        Intent intent = new Intent();
        intent.setClass(context, QucRequestActivity.class);
        intent.putExtra("EXTRA_REQ_PARAMS", params);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The entry is removed whether or not a listener was found. The session is refreshed only when
     * code is 0 and the method is non-empty.
     */
    public void handleResult(QucRespResult result) {
        IQucUserInfoListener listener = this.pendingListeners.get(result.method);
        if (listener != null) {
            listener.onResult(result);
        }
        this.pendingListeners.remove(result.method);

        if (result.code != 0 || TextUtils.isEmpty(result.method)) {
            return;
        }

        switch (result.method) {
            case "CommonAccount.modifyUserCustomInfo":
            case "UserIntf.modifyNickName":
            case "UserIntf.modifyUserName":
            case "UserIntf.modifyUserHeadShot":
                // Empty q or t fall back to the stored session's tokens inside refreshSession.
                AccountDispatcher.getInstance().refreshSession(result.q, result.t);
                break;
            default:
                break;
        }
    }
}
