package com.qihoo.browser.account.api.listener;

import com.qihoo.browser.account.api.model.LogoutResult;

public interface ILogoutListener {
    void onResult(LogoutResult result);
}
