package com.qihoo.browser.account.api;

import com.qihoo.browser.account.api.listener.IQucWebPageListener;
import com.qihoo.browser.account.api.model.QucWebPageParams;

/**
 * The host's web-page API: opens an account web page in the login sheet.
 */
public interface IQucWebPageStarter {
    void startWebPage(QucWebPageParams params, IQucWebPageListener listener);
}
