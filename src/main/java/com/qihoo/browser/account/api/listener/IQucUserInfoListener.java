package com.qihoo.browser.account.api.listener;

import com.qihoo.browser.account.api.model.QucRespResult;

public interface IQucUserInfoListener {
    void onResult(QucRespResult result);
}
