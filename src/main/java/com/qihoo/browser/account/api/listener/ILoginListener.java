/*
 * Callback interface with one method that receives a LoginResult.
 */
package com.qihoo.browser.account.api.listener;

import com.qihoo.browser.account.api.model.LoginResult;
import com.qihoo.messenger.annotation.Keep;

@Keep
public interface ILoginListener {
    void onResult(LoginResult result);
}
