/*
 * Runs a post-login check for leaked or weak passwords. start checks the token; if the user's
 * flags call for a notice, it ends the loading state and shows an error dialog, otherwise login
 * succeeds at once. The dialog's OK button asks the callback to open a password-change page with
 * requestCode 1, and onActivityResult then either fetches fresh user info with the returned Q and
 * T values or reports onVerify. currentUser is set in start and read by the dialog and result
 * handlers, so start must run first.
 */
package accountx;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

public class VerifyFlow implements ErrorDialogManager.DialogButtonListener {
    private Dialog dialog;

    private final Activity activity;
    private final VerifyCallback callback;
    private TokenInfo currentUser;
    /**
     * One fixed code serves both the dialog and the page start, so onActivityResult can pick out
     * its own result.
     */
    private final int requestCode = 1;

    public interface VerifyCallback {

        void onLoginError(int errorType, int errorCode, String errorMsg, JSONObject response);

        void onLoginSuccess(TokenInfo tokenInfo);

        void onNeedStart(Bundle bundle, int requestCode);

        void onPrepare();

        void onFinish();
        void onVerify(TokenInfo tokenInfo);
    }

    public VerifyFlow(Activity activity, VerifyCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    private String getString(int resId) {
        return this.activity.getResources().getString(resId);
    }

    private void submitCredentials(String openId, String qToken, String tToken) {
        // onPrepare shows loading; both error paths call onFinish first, while the success path
        // does not call onFinish here.
        this.callback.onPrepare();
        new UserInfoRequester(this.activity, AccountConfig.getInstance(), new TokenCallback() {
            public void onError(int errorType, int errorCode, String errorMsg) {
                VerifyFlow.this.callback.onFinish();
                VerifyFlow.this.callback.onLoginError(errorType, errorCode, errorMsg, null);
            }

            public void onSuccess(TokenInfo tokenInfo) {
                // The fetched token is checked again, and success reports it without repeating the
                // leak or weak check.
                AccountApi2.checkLogin(tokenInfo, new LoginCallbackAdapter() {
                    public void onSuccess(UserInfo userInfo) {
                        VerifyFlow.this.callback.onLoginSuccess(userInfo);
                    }

                    public void onFailure() {
                        // A failed check reports the fixed error type 10000 and code 20101 with a
                        // fixed message.
                        VerifyFlow.this.callback.onLoginError(10000, 20101, "操作失败", null);
                    }
                });
            }

            public void onRetryableError(int errorType, int errorCode, String errorMsg) {
                VerifyFlow.this.callback.onFinish();
                VerifyFlow.this.callback.onLoginError(errorType, errorCode, errorMsg, null);
            }

            @Override
            public void onMessage(String message) {

            }
        }).getUserInfo(openId, qToken, tToken);
    }

    /**
     * True when either notice applies; each notice needs both its enable flag and its condition,
     * so isWeak without noticeWhenWeak shows nothing.
     */
    private boolean canVerify(TokenInfo tokenInfo) {
        return isLeakNotice(tokenInfo) || isWeakNotice(tokenInfo);
    }

    private boolean isLeakNotice(TokenInfo tokenInfo) {
        return tokenInfo.noticeWhenLeak && tokenInfo.isLeak;
    }

    private boolean isWeakNotice(TokenInfo tokenInfo) {
        return tokenInfo.noticeWhenWeak && tokenInfo.isWeak;
    }

    private final void showVerifyDialog(TokenInfo user) {
        int errorCode;
        if (isLeakNotice(user)) {
            // The dialog's error code depends on the flags: 201016 when login is limited, otherwise
            // 201015, or 201017 for a weak password.
            errorCode = user.limitWhenLeak ? 201016 : 201015;
        } else {
            errorCode = 201017;
        }
        // The dialog uses type 10002 and empty text, and this object is its button listener, so
        // clicks come back to onClick.
        this.dialog = ErrorDialogManager.getInstance().showErrorDialogWithText(this.activity, this, this.requestCode, 10002, errorCode, "");
    }

    public final void dismissDialog() {
        DialogUtil.dismissDialogSafely(this.activity, this.dialog);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with any other request code are ignored.
        if (requestCode == this.requestCode) {
            dismissDialog();
            // resultCode 1 with data re-fetches user info from its Q and T extras; any other
            // result reports onVerify with the unchanged user.
            if (resultCode == 1 && data != null) {
                // currentUser must already be set by start, or this throws.
                submitCredentials(this.currentUser.openId, data.getStringExtra("Q"), data.getStringExtra("T"));
            } else if (this.callback != null) {
                this.callback.onVerify(this.currentUser);
            }
        }
    }

    public void start(TokenInfo token) {
        AccountApi2.checkLogin(token, new LoginCallbackAdapter() {
            public void onSuccess(UserInfo userInfo) {
                VerifyFlow.this.currentUser = userInfo;
                // When a notice applies, loading ends before the dialog appears, and success is
                // reported only later through onClick or onActivityResult.
                if (VerifyFlow.this.canVerify(userInfo)) {
                    VerifyFlow.this.callback.onFinish();
                    VerifyFlow.this.showVerifyDialog(userInfo);
                    return;
                }
                VerifyFlow.this.callback.onLoginSuccess(userInfo);
            }

            public void onFailure() {
                VerifyFlow.this.callback.onLoginError(10000, 20101, "操作失败", null);
            }
        });
    }

    @Override
    public void onClick(Dialog dialog, int buttonId) {
        dismissDialog();
        // The OK button opens the password-change page, passing the user's Q, T and qid values.
        if (buttonId == AccountResources.IdRes.qihoo_accounts_dialog_ok) {
            Bundle bundle = new Bundle();
            bundle.putString("title", getString(AccountResources.StringRes.qihoo_accounts_webview_chpwd));
            bundle.putString("url", "https://i.360.cn/profile/chuserpwdwap?client=app&appJumpNotify=1&isShowSuccess=1");
            bundle.putString("Q", this.currentUser.qToken);
            bundle.putString("T", this.currentUser.tToken);
            bundle.putString("qid", this.currentUser.qid);
            this.callback.onNeedStart(bundle, this.requestCode);
        } else if (isLeakNotice(this.currentUser) && this.currentUser.limitWhenLeak) {
            new StringStore(this.activity).clear();
            this.callback.onVerify(this.currentUser);
        } else {
            // onPrepare before onLoginSuccess pairs with the onFinish that
            // LoginController.onLoginSuccess runs.
            this.callback.onPrepare();
            this.callback.onLoginSuccess(this.currentUser);
        }
    }
}
