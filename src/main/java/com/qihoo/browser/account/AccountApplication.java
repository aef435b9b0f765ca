package com.qihoo.browser.account;

import android.app.Application;

/**
 * The plug-in's Application, named by the manifest; the host reaches the account API through it.
 */
public class AccountApplication extends Application {

    private static AccountApplication sInstance;

    public static AccountApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }

}
