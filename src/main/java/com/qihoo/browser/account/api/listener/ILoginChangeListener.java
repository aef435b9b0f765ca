/*
 * A listener with one callback for each kind of account change; each callback receives the same
 * result type as the matching single-method listener.
 */
package com.qihoo.browser.account.api.listener;

import com.qihoo.browser.account.api.model.LoginResult;
import com.qihoo.browser.account.api.model.LogoutResult;
import com.qihoo.browser.account.api.model.RefreshResult;
import com.qihoo.messenger.annotation.Keep;

/**
 * Told of every login, logout and refresh result until it is unregistered.
 */
@Keep
public interface ILoginChangeListener {
    void onLogin(LoginResult result);

    void onLogout(LogoutResult result);

    void onRefresh(RefreshResult result);
}
