package com.qihoo.browser.account.api.listener;

import com.qihoo.browser.account.api.model.RefreshResult;

public interface IRefreshListener {
    void onResult(RefreshResult result);
}
