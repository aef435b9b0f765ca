/*
 * An Android bound service that hands its whole lifecycle to an AccountService3 instance: it is
 * created and started in onCreate, answers every bind request, and is stopped in onDestroy.
 */
package com.qihoo360.accounts.sso.svc;

import accountx.AccountService3;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AccountService extends Service {

    private static final String TAG = "ACCOUNT.AccountService";
    
    private AccountService3 mImplement;
    
    @Override
    public IBinder onBind(Intent intent) {
        return mImplement.onBind(intent);
    }

    @Override
    public void onCreate() {
        mImplement = new AccountService3(this);
        mImplement.startIfNeeded();
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        mImplement.stopIfStarted();
        super.onDestroy();
    }

}
