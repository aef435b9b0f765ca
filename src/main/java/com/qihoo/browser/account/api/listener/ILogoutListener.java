/*
 * Callback interface with one method that receives a LogoutResult.
 */
package com.qihoo.browser.account.api.listener;

import com.qihoo.browser.account.api.model.LogoutResult;
import com.qihoo.messenger.annotation.Keep;

@Keep
public interface ILogoutListener {
    void onResult(LogoutResult result);
}
