/*
 * Callback interface with one method that receives a RefreshResult.
 */
package com.qihoo.browser.account.api.listener;

import com.qihoo.browser.account.api.model.RefreshResult;
import com.qihoo.messenger.annotation.Keep;

@Keep
public interface IRefreshListener {
    void onResult(RefreshResult result);
}
