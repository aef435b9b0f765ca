/*
 * Callback interface with one method that receives a QucRespResult.
 */
package com.qihoo.browser.account.api.listener;

import com.qihoo.browser.account.api.model.QucRespResult;
import com.qihoo.messenger.annotation.Keep;

@Keep
public interface IQucUserInfoListener {
    void onResult(QucRespResult result);
}
