/*
 * Routes the host's login, logout and refresh requests to the login screens, the logout helper and
 * the user-info requester, and fans each result out to listeners. Each request kind keeps its own
 * list of one-shot listeners. The matching dispatch method calls every listener in that list,
 * clears it, and then notifies the long-lived login-change listeners. Login results come in from
 * outside through dispatchLoginResult, while logout and refresh results are dispatched from the
 * callbacks built here. A successful refresh saves the new profile through AccountStorage before
 * it is dispatched. The single instance is created lazily by getInstance.
 */
package accountx;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.browser.account.AccountApplication;
import com.qihoo.browser.account.LoginActivity;
import com.qihoo.browser.account.MineAuthActivity;
import com.qihoo.browser.account.api.constant.LoginConstants;
import com.qihoo.browser.account.api.listener.ILoginChangeListener;
import com.qihoo.browser.account.api.listener.ILoginListener;
import com.qihoo.browser.account.api.listener.ILogoutListener;
import com.qihoo.browser.account.api.listener.IRefreshListener;
import com.qihoo.browser.account.api.model.LoginResult;
import com.qihoo.browser.account.api.model.LogoutResult;
import com.qihoo.browser.account.api.model.RefreshResult;
import com.qihoo.browser.account.cancellation.CancellationHolder;
import com.qihoo.browser.account.cancellation.DefaultCancellationState;
import com.qihoo360.accounts.ui.LogoutHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AccountDispatcher {

    /**
     * One-shot login listeners. startLogin adds each listener once and skips nulls, and the next
     * dispatchLoginResult empties the list, so a listener hears exactly one login result. The
     * logout and refresh lists work the same way.
     */
    private List<ILoginListener> loginListeners;
    private List<ILogoutListener> logoutListeners;
    /**
     * Long-lived listeners that no dispatch method clears. Only removeLoginChangeListener takes
     * them out. They are notified after the one-shot listeners for logins, logouts and refreshes.
     */
    private List<ILoginChangeListener> loginChangeListeners;
    private List<IRefreshListener> refreshListeners;
    private static AccountDispatcher instance;


    private AccountDispatcher() {
        loginListeners = new ArrayList<>();
        logoutListeners = new ArrayList<>();
        loginChangeListeners = new ArrayList<>();
        refreshListeners = new ArrayList<>();
    }

    /**
     * Double-checked lazy creation. The lock is taken only while instance is still null, and the
     * second check stops two threads that both saw null from each building an instance.
     */
    public static AccountDispatcher getInstance() {
        if (instance == null) {
            synchronized (AccountDispatcher.class) {
                if (instance == null) {
                    instance = new AccountDispatcher();
                }

            }
        }

        return instance;
    }


    /**
     * Copies thirteen fields one by one into a new UserProfile. Both refresh paths pass a UserInfo
     * here, so that type must be assignable to TokenInfo. A null argument throws
     * NullPointerException.
     */
    public static UserProfile copyProfile(TokenInfo info) {
        UserProfile profile = new UserProfile();
        profile.avatarUrl = info.avatarUrl;
        profile.loginEmail = info.loginEmail;
        profile.mobile = info.mobile;
        profile.nickname = info.nickname;
        profile.platform = info.platform;
        profile.secEmail = info.secEmail;
        profile.secMobile = info.secMobile;
        profile.secPhoneZone = info.secPhoneZone;
        profile.username = info.username;
        profile.qToken = info.qToken;
        profile.qid = info.qid;
        profile.tToken = info.tToken;
        profile.openId = info.openId;
        return profile;
    }


    /**
     * The listener is registered before the activity starts, so it is already in the list when the
     * screen later reports through dispatchLoginResult. This method itself returns no result.
     */
    public void startLogin(int loginType, Bundle bundle, ILoginListener listener) {

        if (listener != null && !loginListeners.contains(listener)) {
            loginListeners.add(listener);
        }
        boolean authLogin = false;
        // Login types 3 to 5 go through the authorization screen
        switch (loginType) {
            case LoginConstants.LOGIN_TYPE_QQ:
            case LoginConstants.LOGIN_TYPE_WEXIN:
            case LoginConstants.LOGIN_TYPE_WEIBO:
                authLogin = true;
                break;
            default:
                authLogin = false;
                break;
        }
        // Each login start puts a fresh DefaultCancellationState into the shared holder, replacing
        // whatever state was there before.
        CancellationHolder.getInstance().setState(new DefaultCancellationState());
        Context context = AccountApplication.getInstance();
        Intent intent = new Intent();
        intent.setClass(context, authLogin ? MineAuthActivity.class : LoginActivity.class);
        // The caller's extras go in first, so EXTRA_LOGIN_TYPE below replaces any value the bundle
        // has under that key. The host may pass none.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.putExtra("EXTRA_LOGIN_TYPE", loginType);
        // The context is the application, not an activity, and Android requires
        // FLAG_ACTIVITY_NEW_TASK to start an activity from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    /**
     * Success reports code 0. A helper error reports code -1 with the message, plus errorType and
     * errorCode as strings in extra. In both cases dispatchLogoutResult informs the one-shot and
     * change listeners.
     */
    public void logout(AccountSnapshot current, ILogoutListener listener) {
        if (listener != null && !logoutListeners.contains(listener)) {
            logoutListeners.add(listener);
        }
        // With no session there is nothing to sign out on the server, so success (code 0) is
        // dispatched at once.
        if (current == null) {
            LogoutResult result = new LogoutResult();
            result.code = 0;
            dispatchLogoutResult(result);
            return;
        }
        AccountApplication application = AccountApplication.getInstance();
        // The server-side logout uses the session's openId, qid and both tokens.
        Account2 account = new Account2(current.getProfile().openId, current.getProfile().qid, current.getProfile().qToken, current.getProfile().tToken, false, null);
        LogoutHelper helper = new LogoutHelper();
        helper.logout(application, account, new LogoutHelper.LogoutListener() {
            @Override
            public void onLogoutStart() {

            }

            @Override
            public void onLogoutError(int errorType, int errorCode, String errorMsg, GenericResponse errorData) {
                LogoutResult result = new LogoutResult();
                result.code = -1;
                result.message = errorMsg;
                // Sized for the two entries put into it.
                result.extra = new HashMap<>(2);
                result.extra.put("errorType", String.valueOf(errorType));
                result.extra.put("errorCode", String.valueOf(errorCode));
                dispatchLogoutResult(result);
            }

            @Override
            public boolean shouldRetry() {
                return true;
            }

            @Override
            public void onLogoutSuccess() {
                LogoutResult result = new LogoutResult();
                result.code = 0;
                dispatchLogoutResult(result);
            }
        });
    }

    /**
     * 监听登录状态的接口 可一直监听
     * 适用于多个地方同时登录登出信息通知的地方
     */
    public void addLoginChangeListener(ILoginChangeListener listener) {
        // Null and already-registered listeners are ignored, so each listener is notified once per
        // event.
        if (listener != null && !loginChangeListeners.contains(listener)) {
            loginChangeListeners.add(listener);
        }
    }


    /**
     * One-shot listeners go first, then the list is cleared, then every change listener gets
     * onLogin with the same result object.
     */
    public void dispatchLoginResult(LoginResult loginResult) {

        for (ILoginListener listener : loginListeners) {
            if (listener != null) {
                listener.onResult(loginResult);
            }
        }
        // Clearing here means the next startLogin must register its listener again, while change
        // listeners stay.
        loginListeners.clear();
        for (ILoginChangeListener lstr : loginChangeListeners) {
            if (lstr != null) {
                lstr.onLogin(loginResult);
            }
        }
    }


    /**
     * Same order as for logins: one-shot listeners, clear, then onLogout on every change listener.
     */
    public void dispatchLogoutResult(LogoutResult logoutResult) {

        for (ILogoutListener listener : logoutListeners) {
            if (listener != null) {
                listener.onResult(logoutResult);
            }
        }
        logoutListeners.clear();
        for (ILoginChangeListener lstr : loginChangeListeners) {
            if (lstr != null) {
                lstr.onLogout(logoutResult);
            }
        }

    }


    /**
     * Same order again, with onRefresh. refreshSession relies on this to reach change listeners
     * even when no one-shot listener is registered.
     */
    public void dispatchRefreshResult(RefreshResult refreshResult) {
        for (IRefreshListener refreshListener : refreshListeners) {
            if (refreshListener != null) {
                refreshListener.onResult(refreshResult);
            }
        }
        refreshListeners.clear();

        for (ILoginChangeListener lstr : loginChangeListeners) {
            if (lstr != null) {
                lstr.onRefresh(refreshResult);
            }
        }
    }


    /**
     * Reloads the signed-in user's data after a profile edit. With no session it does nothing.
     * onError is ignored. A retryable error, a message, or a failed checkLogin all call logout
     * with no listener, which dispatches a logout result to change listeners. On success the new
     * profile keeps the old platform, is saved, and is sent as a code 0 refresh result.
     */
    public void refreshSession(String q, String t) {
        final AccountSnapshot snapshot = ((AccountManagerImpl) AccountApplication.getAccountManager()).currentSession();
        if (snapshot == null) {
            return;
        }

        // Example: if a nickname change returns an empty q, the stored session's qToken is used
        // instead.
        if (TextUtils.isEmpty(q)) {
            q = snapshot.getProfile().qToken;
        }
        if (TextUtils.isEmpty(t)) {
            t = snapshot.getProfile().tToken;
        }

        // The request is made for the session's openId with the resolved q and t.
        new UserInfoRequester(AccountApplication.getInstance(), AccountConfig.getInstance(), new TokenCallback() {
            @Override
            public void onError(int errorType, int errorCode, String errorMsg) {

            }

            @Override
            public void onRetryableError(int errorType, int errorCode, String errorMsg) {
                logout(snapshot, null);
            }

            @Override
            public void onMessage(String msgAbstract) {
                logout(snapshot, null);
            }

            @Override
            public void onSuccess(TokenInfo tokenInfo) {
                AccountApi2.checkLogin(tokenInfo, new LoginCallbackAdapter() {
                    @Override
                    public void onSuccess(UserInfo userInfo) {
                        UserProfile profile = copyProfile(userInfo);
                        // The platform in the copied profile is replaced by the one stored with
                        // the session.
                        profile.platform = snapshot.getProfile().platform;
                        AccountSnapshot refreshed = new AccountSnapshot(profile);
                        RefreshResult result = new RefreshResult();
                        result.code = 0;
                        result.info = refreshed.toAccountInfo();
                        // saveProfile writes a new update time from System.currentTimeMillis, so
                        // AccountManagerImpl's cache no longer matches and reloads the new profile
                        // on its next read. Saving happens before dispatch so listeners read fresh
                        // data.
                        AccountStorage.saveProfile(AccountApplication.getInstance(), profile);
                        dispatchRefreshResult(result);
                    }

                    @Override
                    public void onFailure() {
                        logout(snapshot, null);
                    }

                });
            }
        }).getUserInfo(snapshot.getProfile().openId, q, t);
    }


    /**
     * Refreshes the account for a caller-given qid and tokens. Both error callbacks dispatch code
     * -1 with a message built from their arguments. For example, errorType 2, errorCode 5 and
     * errorMsg x give "errorType= 2, errorCode= 5, errorMsg= x". onMessage dispatches nothing.
     */
    public void refreshAccount(String qid, String q, String t, Bundle extras, IRefreshListener listener) {
        if (listener != null && !refreshListeners.contains(listener)) {
            refreshListeners.add(listener);
        }

        new UserInfoRequester(AccountApplication.getInstance(), AccountConfig.getInstance(), new TokenCallback() {
            @Override
            public void onError(int errorType, int errorCode, String errorMsg) {
                RefreshResult result = new RefreshResult();
                result.code = -1;
                result.message = "errorType= " + errorType + ", errorCode= " + errorCode + ", errorMsg= " + errorMsg;
                dispatchRefreshResult(result);
            }

            @Override
            public void onRetryableError(int errorType, int errorCode, String errorMsg) {
                RefreshResult result = new RefreshResult();
                result.code = -1;
                result.message = "errorType= " + errorType + ", errorCode= " + errorCode + ", errorMsg= " + errorMsg;
                dispatchRefreshResult(result);
            }

            @Override
            public void onMessage(String msgAbstract) {

            }

            @Override
            public void onSuccess(TokenInfo tokenInfo) {
                AccountApi2.checkLogin(tokenInfo, new LoginCallbackAdapter() {
                    @Override
                    public void onSuccess(UserInfo userInfo) {
                        UserProfile profile = copyProfile(userInfo);
                        // Keeps the current session's platform and account name when there is
                        // one. Otherwise the copied values stay.
                        AccountSnapshot current = ((AccountManagerImpl) AccountApplication.getAccountManager()).currentSession();
                        if (current != null) {
                            profile.platform = current.getProfile().platform;
                            profile.openId = current.getProfile().openId;
                        }

                        AccountSnapshot refreshed = new AccountSnapshot(profile);
                        RefreshResult result = new RefreshResult();
                        result.code = 0;
                        result.info = refreshed.toAccountInfo();
                        // Saved and dispatched in the same order as in refreshSession, so readers
                        // of the stored account see the new profile.
                        AccountStorage.saveProfile(AccountApplication.getInstance(), profile);
                        dispatchRefreshResult(result);
                    }

                    @Override
                    public void onFailure() {
                        // A failed checkLogin is reported as code -1 with a fixed message in the
                        // same format as the error callbacks.
                        RefreshResult result = new RefreshResult();
                        result.code = -1;
                        result.message = "errorType= 10000, errorCode= 20101, errorMsg= \u64cd\u4f5c\u5931\u8d25";
                        dispatchRefreshResult(result);
                    }
                });
            }
        }).getUserInfo(qid, q, t);
    }


    /**
     * Removes the first equal listener. A listener that is not registered leaves the list
     * unchanged.
     */
    public void removeLoginChangeListener(ILoginChangeListener listener) {
        if (listener != null) {
            loginChangeListeners.remove(listener);
        }
    }
}
