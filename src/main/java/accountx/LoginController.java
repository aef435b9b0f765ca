/*
 * Drives login UI for a BaseLoginViewFragment as the VerifyFlow callback: onPrepare and onFinish
 * show and dismiss a loading dialog, and errors become toasts unless an AccountActionHandler
 * consumes them. On success, the TokenInfo goes to that handler or to AddAccountActivity.
 * showVerify creates a VerifyFlow once, and activity results reach it through onActivityResult.
 * The handler is only set by restoreState, and release drops the fragment and activity references.
 */
package accountx;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import com.qihoo360.accounts.ui.AccountActionHandler;
import com.qihoo360.accounts.ui.LoadingDialog;

public class LoginController implements VerifyFlow.VerifyCallback {

    public LoadingDialog dialog;
    protected boolean dialogShowing = false;
    protected Activity activity;
    protected AccountActionHandler callback;
    protected BaseLoginViewFragment host;
    protected VerifyFlow verifyFlow;

    /**
     * Cancelling the loading dialog goes through onFinish, so dialogShowing is reset just as on a
     * normal finish.
     */
    protected LoadingDialog.CanceledCallback dialogListener = new LoadingDialog.CanceledCallback() {

        @Override
        public void onCancel(Dialog dialog) {
            LoginController.this.onFinish();
        }
    };

    public LoginController(BaseLoginViewFragment baseLoginViewFragment) {
        this.host = baseLoginViewFragment;
        // The activity is captured once here, so a fragment that is not yet attached leaves it
        // null.
        this.activity = this.host.getActivity();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (this.verifyFlow != null) {
            this.verifyFlow.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onLoginError(int errorType, int errorCode, String errorMessage, JSONObject errorDetail) {
        // A handler returning true consumes the error, and no toast is shown; after release()
        // there is no activity to show one.
        if ((this.callback == null || !this.callback.handleError(errorType, errorCode, errorMessage)) && this.activity != null) {
            // Only error 5009 that comes with details can have its message rewritten to show
            // remaining attempts.
            if (errorCode == 5009 && errorDetail != null) {
                int restTimes;
                try {
                    // A missing or non-numeric restTimes becomes -1, which skips the rewrite.
                    restTimes = Integer.parseInt(errorDetail.optString("restTimes", "-1"));
                } catch (Exception e) {
                    restTimes = -1;
                }
                // Only 0 to 5 remaining attempts rewrite the message; for example, restTimes 3
                // gives the first resource text, then 3, then the last resource text, while larger
                // counts keep the server message.
                if (restTimes <= 5 && restTimes >= 0) {
                    errorMessage = this.activity.getResources().getString(AccountResources.StringRes.qihoo_accounts_login_pwd_error_first) + restTimes + this.activity.getResources().getString(AccountResources.StringRes.qihoo_accounts_login_pwd_error_last);
                }
            }
            // The final text is chosen from the type, the code and the message, which may have
            // been rewritten above.
            ToastUtil.showToast(this.activity, ErrorMessages.getErrorMessage(this.activity, errorType, errorCode, errorMessage));
        }
    }

    @Override
    public void onLoginSuccess(TokenInfo tokenInfo) {
        // A null token only closes the dialog and reports nothing.
        if (tokenInfo == null) {
            onFinish();
        } else if (this.callback == null || !this.callback.handleAction(this.activity, tokenInfo)) {
            onFinish();
            if (this.activity != null) {
                ((AddAccountActivity) this.activity).setResultData(tokenInfo);
            }
        }
    }

    @Override
    public void onNeedStart(Bundle bundle, int requestCode) {
        // Skipped after release or when the fragment is detached, because getArguments and
        // showFragment need an attached fragment.
        if (this.host != null && this.host.isAdded()) {
            // Copies the fragment's arguments and overlays the verify bundle, so keys such as url
            // and title from VerifyFlow replace any with the same name.
            Bundle arguments = new Bundle(this.host.getArguments());
            arguments.putAll(bundle);
            this.host.showFragment(WebViewFragment.class, arguments, requestCode, false);
        }
    }

    @Override
    public void onVerify(TokenInfo tokenInfo) {

    }

    @Override
    public void onPrepare() {
        this.dialogShowing = true;
        // Loading dialog type 1 is created with dialogListener, so a user cancel leads to
        // onFinish.
        this.dialog = LoadingDialogManager.getInstance().showLoadingDialogWithCallback(this.activity, 1, this.dialogListener);
    }

    @Override
    public void onFinish() {
        this.dialogShowing = false;
        // dismissDialogSafely skips a null or finishing activity, so onFinish after release leaves
        // the dialog alone.
        DialogUtil.dismissDialogSafely(this.activity, this.dialog);
    }

    public void release() {
        // After release, error toasts and result delivery are skipped, while callback and
        // verifyFlow stay set.
        this.host = null;
        this.activity = null;
    }

    public void restoreState(Bundle bundle) {
        try {
            // Reads the handler back as a Serializable under a fixed key; a null bundle or a wrong
            // type is caught and leaves no handler.
            this.callback = (AccountActionHandler) bundle.getSerializable("qihoo_account_callback_listener");
        } catch (Exception e) {
            e.printStackTrace();
            this.callback = null;
        }
    }

    protected void showVerify(TokenInfo tokenInfo) {
        // The flow is built with the current activity on first use and reused afterwards, so
        // onActivityResult always reaches the same instance.
        if (this.verifyFlow == null) {
            this.verifyFlow = new VerifyFlow(this.activity, this);
        }
        this.verifyFlow.start(tokenInfo);
    }
}
