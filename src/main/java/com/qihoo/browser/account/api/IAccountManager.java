/*
 * Declares the account operations a host can call: reading status and account info, logging in by
 * a type code with extras, logging out and refreshing from a qid and Q/T values. It also covers
 * registering login-change listeners, setting the client app id and secret key, and managing the
 * last-used and custom auth platforms. The asynchronous operations report back through listener
 * arguments instead of return values.
 */
package com.qihoo.browser.account.api;

import android.os.Bundle;

import com.qihoo.browser.account.api.listener.ILoginChangeListener;
import com.qihoo.browser.account.api.listener.ILoginListener;
import com.qihoo.browser.account.api.listener.ILogoutListener;
import com.qihoo.browser.account.api.listener.IRefreshListener;
import com.qihoo.browser.account.api.model.AccountInfo;
import com.qihoo.messenger.annotation.Keep;

@Keep
public interface IAccountManager {
    int getStatus();
    AccountInfo getAccountInfo();
    void login(int type, Bundle extras, ILoginListener listener);
    void logout(ILogoutListener listener);
    void refresh(String qid, String q, String t, Bundle extras, IRefreshListener listener);

    void registerLoginChangeListener(ILoginChangeListener listener);
    void unRegisterLoginChangeListener(ILoginChangeListener listener);

    void clearLastPlatform();
    /**
     * 设置账号接口的appId和secretKey
     */
    void initClientAuthKey(String appId, String secretKey, Bundle extras);

    String getLastPlatform();
    void addCustomAuthPlatform(String platform, boolean front, Bundle extras);
    void removeCustomAuthPlatform(String platform);
}
