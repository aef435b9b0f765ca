/*
 * Callback interface with one method that receives a QucWebPageResult.
 */
package com.qihoo.browser.account.api.listener;

import com.qihoo.browser.account.api.model.QucWebPageResult;
import com.qihoo.messenger.annotation.Keep;

@Keep
public interface IQucWebPageListener {
    void onResult(QucWebPageResult result);
}
