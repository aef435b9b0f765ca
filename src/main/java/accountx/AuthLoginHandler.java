/*
 * Drives one third-party login from the UI: login() shows a loading dialog and asks AuthApiProxy
 * to verify, passing itself as the LoginCallback4. The AuthApiImpl adapter then calls back here.
 * onSuccess passes the token to showVerify and onBindResult opens CompleteUserInfoFragment.
 * onError, onNotice and onMessage end loading through onFinish, and the first two also show a
 * toast. host, activity, dialog, dialogShowing and callback are inherited from LoginController and
 * shared with it.
 */
package accountx;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.util.Map;

/**
 * @Name:       AuthLoginHandler
 *
 * @Describe:   授权登录处理器
 */
public class AuthLoginHandler extends LoginController implements LoginCallback4, DialogInterface.OnCancelListener {

    /**
     * Set true by onMessage and back to false each time login or onLoginRequest shows loading.
     */
    protected boolean cancelled = false;

    public AuthLoginHandler(BaseLoginViewFragment fragment) {
        super(fragment);
        host = fragment;
        // The activity is read from the fragment once at construction, not at each callback.
        activity = host.getActivity();
    }

    @Override
    public void onError(int error, int errorCode, String errorMsg) {
        Log.e("AuthLoginHandler", "onLoginError error=" + error + ",errorCode=" + errorCode + ",errorMsg=" + errorMsg);
        // login() reports its own exceptions as the 0/10010 pair, which hides the loading and
        // gets only the default error toast.
        if (error == 0 && errorCode == 10010) {
            super.onFinish();
            ToastUtil.showToast(activity, activity.getResources().getString(AccountResources.StringRes.qihoo_accounts_dialog_error_message_default));
            return;
        }
        // With no activity nothing runs; loading is not even hidden.
        if (activity != null) {
            super.onFinish();
            // The controller's callback gets the error first; a toast appears only when there is
            // no callback or it returns false.
            boolean handled = callback != null && callback.handleError(error, errorCode, errorMsg);
            if (!handled) {
                // 微信未安装
                if (error == 10003 && errorCode == 35003) {
                    // Shown under code 20024 with the not-installed text in place of the
                    // platform's 35003 message.
                    ToastUtil.showToast(activity, ErrorMessages.getErrorMessage(activity, error, 20024, activity.getResources()
                                                                                                                         .getString(AccountResources.StringRes.qihoo_accounts_wx_not_installed)));
                } else {
                    ToastUtil.showToast(activity, ErrorMessages.getErrorMessage(activity, error, errorCode, errorMsg));
                }
            }
        }
    }

    @Override
    public void onNotice(String msg) {
        // msg is ignored: every cancel shows the same auth-cancelled text under codes 10003 and
        // 20023.
        if (activity != null) {
            super.onFinish();
            ToastUtil.showToast(activity,
                                ErrorMessages.getErrorMessage(activity, 10003, 20023, activity.getString(AccountResources
                                                                                                                                   .StringRes
                                                                                                                                   .qihoo_accounts_plant_auth_cancel)));
        }
    }

    @Override
    public void onLoginRequest(String platform, int code, Map<String, String> info) {
        // Skips a second dialog when login() has already shown one.
        if (activity != null && !dialogShowing) {
            cancelled = false;
            showLoading();
        }
    }

    @Override
    public void onSuccess(String platform, TokenInfo info) {
        Log.e("AuthLoginHandler", "onLoginSuccess platform=" + platform + ",info=" + info.nickname);
        if (activity != null) {
            info.platform = platform;
            // Saves the platform name through StringStore. Then openId is set to the nickname, or
            // to the username when the nickname is empty, before showVerify receives the info.
            new StringStore(activity).save(platform);
            info.openId = TextUtils.isEmpty(info.nickname) ? info.username : info.nickname;
            super.showVerify(info);
        }
    }

    @Override
    public void onMessage(String reason) {
        // A token error ends loading with no toast.
        if (activity != null) {
            cancelled = true;
            super.onFinish();
        }
    }

    public void login(String platform, Bundle bundle) {
        // Any exception from showing loading or calling verify is reported as onError(0, 10010).
        try {
            if (activity != null) {
                if (!dialogShowing) {
                    cancelled = false;
                    showLoading();
                }
                AuthApiProxy.getInstance().verify(activity, platform, bundle, this);
            }
        } catch (Exception e) {
            onError(0, 10010, "login_other_error");
        }
    }

    @Override
    public void onBindResult(String token, String openId, boolean mustSetInfo, String platform) {
        super.onFinish();
        // Loading is hidden even if the host is gone; the next page is shown only while host.isAdded()
        // holds.
        if (host == null || !host.isAdded()) {
            return;
        }
        // Copies the host's arguments bundle and adds the token, open id, platform and must-set-info
        // flag for CompleteUserInfoFragment.
        Bundle bundle = new Bundle(host.getArguments());
        bundle.putString("_quc_subpage_access_token", token);
        bundle.putString("_quc_subpage_open_id", openId);
        bundle.putString("_quc_subpage_platform_name", platform);
        bundle.putBoolean("_quc_subpage_must_set_info", mustSetInfo);
        host.showFragment(CompleteUserInfoFragment.class, bundle, Integer.MIN_VALUE, false);
    }

    @Override
    public void release() {
        super.release();
        // Also dismisses any loading dialog still open after the controller's own release.
        DialogUtil.dismissDialog(dialog);
    }

    /**
     * Shows the loading dialog while the platform authorises; the user may cancel it (onCancel).
     */
    protected void showLoading() {
        // Raised before the dialog is shown. login and onLoginRequest check it to avoid stacking
        // dialogs, and within this class only onCancel lowers it.
        dialogShowing = true;
        dialog = LoadingDialogManager.getInstance().showLoadingDialog(activity, 1, this);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Lets the next login or login request show a fresh dialog after the user dismissed this
        // one.
        dialogShowing = false;
        this.dialog = null;
    }
}
