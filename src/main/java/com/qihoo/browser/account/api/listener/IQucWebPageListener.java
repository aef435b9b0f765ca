package com.qihoo.browser.account.api.listener;

import com.qihoo.browser.account.api.model.QucWebPageResult;

public interface IQucWebPageListener {
    void onResult(QucWebPageResult result);
}
