/*
 * Sets up the plug-in process at start. onCreate records the instance, hooks activity lifecycle
 * tracking, starts statistics and shared-account support, then publishes three service objects on
 * a ReMessenger server named after the plug-in. The account manager is created lazily and shared
 * by that server and every other caller of getAccountManager.
 */
package com.qihoo.browser.account;

import android.app.Application;

import accountx.AccountManagerImpl;
import accountx.AccountService2;
import accountx.LifecycleTracker;
import accountx.PluginUtils;
import accountx.WebPageStarter;

import com.qihoo.browser.Common;
import com.qihoo.browser.account.api.IAccountManager;
import com.qihoo.messenger.replugin.ReMessenger;
import com.qihoo360.accounts.sso.svc.ImplementHolder;

/**
 * The plug-in's Application, named by the manifest; the host reaches the account API through it:
 * the account manager (IAccountManager), the user-info API (IQucUserInfoApi) and the web-page API
 * (IQucWebPageStarter) are served to the host over Messenger under the plug-in's name.
 */
public class AccountApplication extends Application {

    /**
     * Null until onCreate has run, so getInstance returns null before then.
     */
    private static AccountApplication sInstance;
    private static AccountManagerImpl sAccountManager;

    public static AccountApplication getInstance() {
        return sInstance;
    }

    /**
     * The one account manager of the plug-in.
     */
    public static synchronized IAccountManager getAccountManager() {
        // The method is synchronized, so two threads calling at once cannot create two managers.
        if (sAccountManager == null) {
            sAccountManager = new AccountManagerImpl();
        }
        return sAccountManager;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        // Lets the Busy tasks bound to an activity follow its lifecycle.
        registerActivityLifecycleCallbacks(LifecycleTracker.INSTANCE);
        // Starts the statistics session, and the app's copy of the accounts it shares with others.
        Common.getQdas();
        ImplementHolder.init();
        // Runs last, so the steps above have already run by the time the host can reach these
        // services.
        new ReMessenger().asServer(PluginUtils.getCurrentPluginName())
                .serve(getAccountManager())
                .serve(new AccountService2())
                .serve(new WebPageStarter());
    }

}
