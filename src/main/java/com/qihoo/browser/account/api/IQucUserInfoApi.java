/*
 * One asynchronous call: the request names a server method and the user's cookies, and the
 * listener receives a QucRespResult.
 */
package com.qihoo.browser.account.api;

import com.qihoo.browser.account.api.listener.IQucUserInfoListener;
import com.qihoo.browser.account.api.model.QucReqParams;
import com.qihoo.messenger.annotation.Keep;

/**
 * The host's user-info API: reads or edits the logged-in user's info on the account server.
 */
@Keep
public interface IQucUserInfoApi {
    void request(QucReqParams params, IQucUserInfoListener listener);
}
