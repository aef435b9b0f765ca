package com.qihoo.browser.account.api.listener;

import com.qihoo.browser.account.api.model.LoginResult;

public interface ILoginListener {
    void onResult(LoginResult result);
}
