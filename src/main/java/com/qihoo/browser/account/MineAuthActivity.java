/*
 * Runs one third-party login. onCreate maps the login type to a platform name and passes the
 * extras to AuthApiProxy.verify with a MineAuthCallback that holds this activity. The callback
 * later calls onLoginSuccess, handleLoginFailed or startAccountCompletion. Each of these ends in
 * finishWith, except startAccountCompletion outside bind mode, which starts AddAccountActivity and
 * waits for onActivityResult.
 */
package com.qihoo.browser.account;

import android.content.Intent;
import android.os.Bundle;

import com.qihoo.browser.account.api.constant.LoginConstants;
import com.qihoo.browser.account.api.model.LoginResult;

import accountx.AccountDispatcher;
import accountx.AccountResources;
import accountx.AccountSnapshot;
import accountx.AccountStorage;
import accountx.AddAccountActivity;
import accountx.AuthApiProxy;
import accountx.BaseLoginActivity;
import accountx.MineAuthCallback;
import accountx.ToastUtil;
import accountx.UserProfile;

/**
 * Third-party login for the account API: login type 3 (QQ), 4 (WeChat) or 5 (Weibo) in extra
 * EXTRA_LOGIN_TYPE, the caller's extras as the login's arguments. It shows no page of its own;
 * MineAuthCallback ends it with the profile, a failure, or the login sheet's bind-phone page when
 * the server wants a phone for the new account. The outcome goes to the login listeners.
 */
public class MineAuthActivity extends BaseLoginActivity {

    /**
     * Request code 1 belongs to the bind-phone page; every other request code is forwarded to
     * AuthApiProxy.
     */
    private static final int REQUEST_ACCOUNT_COMPLETION = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A start without extras gets an empty Bundle, whose login type reads as 0 and fails just
        // below.
        Bundle args = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        // For example, LOGIN_TYPE_WEXIN becomes AUTH_PLATFORM_WEIXIN; any unmapped type gives
        // null.
        String platform = platformOf(args.getInt("EXTRA_LOGIN_TYPE"));
        if (platform == null) {
            // Failing here still dispatches a result and finishes, so the caller is told of an
            // unknown type instead of waiting.
            handleLoginFailed(-1, getString(AccountResources.StringRes.qihoo_accounts_dialog_error_message_default));
            return;
        }
        // The callback reports back through this activity's public methods.
        AuthApiProxy.getInstance().verify(this, platform, args, new MineAuthCallback(this));
    }

    private static String platformOf(int loginType) {
        switch (loginType) {
            case LoginConstants.LOGIN_TYPE_QQ:
                return LoginConstants.AUTH_PLATFORM_QQ;
            case LoginConstants.LOGIN_TYPE_WEXIN:
                return LoginConstants.AUTH_PLATFORM_WEIXIN;
            case LoginConstants.LOGIN_TYPE_WEIBO:
                return LoginConstants.AUTH_PLATFORM_WEIBO;
            default:
                return null;
        }
    }

    /**
     * QQ's and Weibo's answers go to the auth layer; the bind-phone page answers with the profile
     * in "data", or without it when the user left the page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_ACCOUNT_COMPLETION) {
            AuthApiProxy.getInstance().onActivityResult(getApplicationContext(), requestCode, resultCode, data);
        } else if (resultCode == RESULT_OK && data != null && data.getSerializableExtra("data") != null) {
            onLoginSuccess((UserProfile) data.getSerializableExtra("data"));
        } else {
            // Any other outcome of the bind-phone page, back-press included, is reported as -1
            // with the cancel message.
            handleLoginFailed(-1, getString(AccountResources.StringRes.qihoo_accounts_plant_auth_cancel));
        }
    }

    public void onLoginSuccess(UserProfile profile) {
        // Stored before the listeners are told, in the same order LoginActivity uses.
        AccountStorage.saveProfile(this, profile);
        LoginResult result = new LoginResult();
        result.code = 0;
        result.info = new AccountSnapshot(profile).toAccountInfo();
        finishWith(result);
    }

    public void handleLoginFailed(int code, String message) {
        // The message is shown as a toast as well as returned, so the user sees every failure, the
        // unknown-type one included.
        ToastUtil.showToast(this, message);
        LoginResult result = new LoginResult();
        result.code = code;
        result.message = message;
        finishWith(result);
    }

    /**
     * The bundle carries the platform's token and open id for the bind-phone page. In bind mode
     * ("key.is.bind.logic") the server has bound the platform to the signed-in account instead.
     */
    public void startAccountCompletion(Bundle bundle) {
        if (getIntent().getBooleanExtra("key.is.bind.logic", false)) {
            // The new result carries no info, so in bind mode listeners get code 0 with info null.
            finishWith(new LoginResult()); // code 0: bound
            return;
        }
        // The caller's extras are added first and the bundle's second, so a key present in both
        // takes the bundle's value; the first-page extra is set last and always wins.
        Intent intent = new Intent(this, AddAccountActivity.class).putExtras(getIntent()).putExtras(bundle)
                .putExtra("qihoo_account_first_page", "qihoo_account_complete_user_info");
        startActivityForResult(intent, REQUEST_ACCOUNT_COMPLETION);
    }

    /**
     * All three outcomes end here, so each start dispatches one LoginResult and closes the
     * activity.
     */
    private void finishWith(LoginResult result) {
        AccountDispatcher.getInstance().dispatchLoginResult(result);
        finish();
    }
}
