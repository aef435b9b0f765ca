package com.qihoo.browser.account;

import android.app.Application;

import accountx.LifecycleTracker;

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
        // Lets the Busy tasks bound to an activity follow its lifecycle.
        registerActivityLifecycleCallbacks(LifecycleTracker.INSTANCE);
    }

}
