/*
 * One call that takes the page's params and reports the outcome to its listener as a
 * QucWebPageResult.
 */
package com.qihoo.browser.account.api;

import com.qihoo.browser.account.api.listener.IQucWebPageListener;
import com.qihoo.browser.account.api.model.QucWebPageParams;
import com.qihoo.messenger.annotation.Keep;

/**
 * The host's web-page API: opens an account web page in the login sheet.
 */
@Keep
public interface IQucWebPageStarter {
    void startWebPage(QucWebPageParams params, IQucWebPageListener listener);
}
