/*
 * Implements the host-facing account API over a cached AccountState that mirrors what
 * AccountStorage keeps in shared preferences. Reads go through ensureLoaded, which keeps the cache
 * only while its update time equals the stored LOGON_up_t and otherwise reloads it, so writes made
 * elsewhere through AccountStorage appear on the next read. Login, logout and refresh are passed
 * to the AccountDispatcher singleton. Platform setup writes static AppConfig2 fields and calls
 * AuthApiProxy. Most methods are synchronized on this instance, but the login, refresh, listener
 * and clearLastPlatform methods are not.
 */
package accountx;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.browser.account.AccountApplication;
import com.qihoo.browser.account.api.IAccountManager;
import com.qihoo.browser.account.api.listener.ILoginChangeListener;
import com.qihoo.browser.account.api.listener.ILoginListener;
import com.qihoo.browser.account.api.listener.ILogoutListener;
import com.qihoo.browser.account.api.listener.IRefreshListener;
import com.qihoo.browser.account.api.model.AccountInfo;

/**
 * desc: 帐号操作实现
 */
public class AccountManagerImpl implements IAccountManager {

    /**
     * Cached state. It is null before the first load and after clearState, and is reloaded
     * whenever the stored update time changes.
     */
    private AccountState state;

    /**
     * Returns -1 when no state can be loaded, otherwise the state value that AccountStorage read.
     */
    private int currentStatus() {
        if (!ensureLoaded()) {
            return -1;
        }
        return this.state.getState();
    }


    /**
     * Example: the cache holds time 1000 and LOGON_up_t is 1000, so the cache is reused. After
     * saveProfile stores 2000, the state is reloaded. Logged-out states carry time 0, and
     * clearStoredAccount removes LOGON_up_t so it reads as 0, so a cached logged-out state is
     * kept. Returns false only when loadState gives null.
     */
    private boolean ensureLoaded() {
        if (this.state != null) {
            long time = this.state.getUpdateTime();
            if (time == AccountStorage.getLastUpdateTime()) {
                return true;
            }
        }
        this.state = AccountStorage.loadState(AccountApplication.getInstance());
        return this.state != null;

    }

    private void clearState() {
        this.state = null;
    }

    /**
     * Package-private so AccountDispatcher can read the tokens. It returns null when logged out or
     * when anything throws.
     */
    synchronized AccountSnapshot currentSession() {
        try {
            if (ensureLoaded()) {
                return this.state.getSnapshot();
            }
            return null;
        } catch (Throwable throwable) {
            return null;
        }
    }


    @Override
    public synchronized void addCustomAuthPlatform(String platform, boolean clientLogout, Bundle platformCustomConfigData) {
        // A null or empty platform name registers nothing.
        if (TextUtils.isEmpty(platform)) {
            return;
        }

        Context context = AccountApplication.getInstance();
        // With config data, only the named platform's ids are stored, and only when the required
        // values are non-empty. weixin, qq and Sina are then registered as well. ct_login,
        // cu_login and cm_login start the SIM check when the SIM is that carrier's, which registers
        // it before the login ways are shown if the server and the carrier allow it; unknown names
        // are not registered. Without config data, any name is registered with its defaults.
        if (platformCustomConfigData != null) {
            // Missing keys read as null, which TextUtils.isEmpty treats as empty, so the stored
            // AppConfig2 values are left unchanged.
            String appId = platformCustomConfigData.getString("app_id");
            String appKey = platformCustomConfigData.getString("app_key");
            String appSecret = platformCustomConfigData.getString("app_secret");
            switch (platform) {
                case "weixin":
                    if (!TextUtils.isEmpty(appId)) {
                        AppConfig2.wechatAppId = appId;
                    }
                    AuthApiProxy.getInstance().registerDefaultPlatform(context, platform, false);
                    break;
                case "qq":
                    if (!TextUtils.isEmpty(appId)) {
                        AppConfig2.qqAppId = appId;
                    }
                    AuthApiProxy.getInstance().registerDefaultPlatform(context, platform, false);
                    break;
                case "Sina":
                    String redirectUrl = platformCustomConfigData.getString("weibo_redirect_url");
                    if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(redirectUrl)) {
                        AppConfig2.sinaAppId = appId;
                        AppConfig2.serverUrl = redirectUrl;
                    }
                    AuthApiProxy.getInstance().registerDefaultPlatform(context, platform, false);
                    break;
                case "ct_login":
                    if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appSecret)) {
                        AppConfig2.ctAppId = appId;
                        AppConfig2.secretKey = appSecret;
                    }
                    if (SimLoginHelper.getSimOperatorType(context) == 3) {
                        SimLoginHelper.checkSimLogin(context, null);
                    }
                    break;
                case "cu_login":
                    if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appSecret)) {
                        AppConfig2.cuAppId = appId;
                        AppConfig2.secretToken = appSecret;
                    }
                    if (SimLoginHelper.getSimOperatorType(context) == 2) {
                        SimLoginHelper.checkSimLogin(context, null);
                    }
                    break;
                case "cm_login":
                    if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey)) {
                        AppConfig2.cmAppId = appId;
                        AppConfig2.signKey = appKey;
                    }
                    if (SimLoginHelper.getSimOperatorType(context) == 1) {
                        SimLoginHelper.checkSimLogin(context, null);
                    }
                    break;
                default:
                    break;
            }
            // Returning here skips the plain registration below, so it runs only when no config
            // data is given.
            return;
        }

        AuthApiProxy.getInstance().registerDefaultPlatform(context, platform, false);
    }


    /**
     * Clears the store that getLastPlatform reads.
     */
    @Override
    public void clearLastPlatform() {
        StringStore store = new StringStore(AccountApplication.getInstance());
        store.clear();
    }


    /**
     * A new AccountInfo is built on each call. The result is null when nothing is loaded, when
     * there is no snapshot (the logged-out states), or when anything throws.
     */
    @Override
    public synchronized AccountInfo getAccountInfo() {
        try {
            if (ensureLoaded()) {
                AccountSnapshot snapshot = this.state.getSnapshot();
                if (snapshot != null) {
                    return snapshot.toAccountInfo();
                }
            }
            return null;
        } catch (Throwable throwable) {
            return null;
        }
    }


    @Override
    public synchronized String getLastPlatform() {
        StringStore store = new StringStore(AccountApplication.getInstance());
        return store.load();
    }


    /**
     * A throwable gives 0, which differs from the -1 that currentStatus returns when no state
     * loads.
     */
    @Override
    public synchronized int getStatus() {
        try {
            return currentStatus();
        } catch (Throwable throwable) {
            return 0;
        }
    }


    /**
     * Stores the product code and public key in static AppConfig2 fields before an AccountConfig
     * is built from them.
     */
    @Override
    public synchronized void initClientAuthKey(String productCode, String publicKey, Bundle keyConfigData) {
        AppConfig2.productCode = productCode;
        AppConfig2.publicKey = publicKey;

        new AccountConfig(productCode, publicKey, null);
    }


    @Override
    public void login(int authType, Bundle data, ILoginListener listener) {
        AccountDispatcher.getInstance().startLogin(authType, data, listener);
    }


    /**
     * The session is read before storage is cleared, because the dispatcher needs its tokens.
     * Storage and the cache are then wiped right away, without waiting for the server result.
     * ensureLoaded reloads the stored logged-out state (0, no snapshot). Any throwable is
     * swallowed.
     */
    @Override
    public synchronized void logout(ILogoutListener listener) {
        try {
            AccountSnapshot current = currentSession();
            AccountDispatcher.getInstance().logout(current, listener);
            AccountStorage.clearStoredAccount();
            clearState();
            ensureLoaded();
        } catch (Throwable throwable) {
        }
    }


    @Override
    public void refresh(String qid, String q, String t, Bundle extras, IRefreshListener listener) {
        AccountDispatcher.getInstance().refreshAccount(qid, q, t, extras, listener);
    }


    @Override
    public void registerLoginChangeListener(ILoginChangeListener listener) {
        AccountDispatcher.getInstance().addLoginChangeListener(listener);
    }


    /**
     * Signs out of the given third-party platform through AuthApiProxy.
     */
    @Override
    public synchronized void removeCustomAuthPlatform(String authType) {
        Context context = AccountApplication.getInstance();
        AuthApiProxy.getInstance().logout(context, authType);
    }


    @Override
    public void unRegisterLoginChangeListener(ILoginChangeListener listener) {
        AccountDispatcher.getInstance().removeLoginChangeListener(listener);
    }



}
