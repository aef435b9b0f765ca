/*
 * Turns the results of a third-party login into actions on the MineAuthActivity that owns this
 * callback. On success it stores the platform name, fills platform and openId on the token and
 * passes a copied profile to the activity. Errors, cancellations and bind conflicts are mapped to
 * user-facing text through ErrorMessages and reported with handleLoginFailed. A bind result is
 * packed into a Bundle for the account-completion page.
 */
package accountx;

import android.os.Bundle;
import android.text.TextUtils;

import com.qh.mse.account.R;
import com.qihoo.browser.account.MineAuthActivity;

import java.util.Map;

public class MineAuthCallback implements LoginCallback4 {
    private MineAuthActivity activity;

    public MineAuthCallback(MineAuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String platformName, TokenInfo tokenInfo) {
        // A null activity makes success a no-op; the other callbacks do not check it.
        if (activity != null) {
            tokenInfo.platform = platformName;
            StringStore store = new StringStore(activity);
            store.save(platformName);
            // openId takes the nickname when there is one, and falls back to the username when the
            // nickname is empty.
            if (TextUtils.isEmpty(tokenInfo.nickname)) {
                tokenInfo.openId = tokenInfo.username;
            } else {
                tokenInfo.openId = tokenInfo.nickname;
            }
            activity.onLoginSuccess(AccountDispatcher.copyProfile(tokenInfo));
        }
    }

    @Override
    public void onError(int errorType, int errCode, String msg) {
        String message = null;
        // Two type/code pairs get special text: 0/10010 uses the default dialog message, and
        // 10003/35003 is looked up as code 20024 with the not-installed string as fallback. Every
        // other pair passes its original code and message through.
        if (errorType == 0 && errCode == 10010) {
            message = activity.getResources().getString(R.string.qihoo_accounts_dialog_error_message_default);
        } else if (errorType == 10003 && errCode == 35003) {
            message = ErrorMessages.getErrorMessage(activity, errorType, 20024, activity.getResources().getString(R.string.qihoo_accounts_wx_not_installed));
        } else {
            message = ErrorMessages.getErrorMessage(activity, errorType, errCode, msg);
        }
        // The original errCode is reported even when the message was looked up under a substituted
        // code.
        activity.handleLoginFailed(errCode, message);
    }

    /**
     * Events are ignored.
     */
    @Override
    public void onMessage(String event) {

    }

    @Override
    public void onLoginRequest(String platform, int requestCode, Map<String, String> requestInfo) {
        // In bind mode, 5049: the platform's account is already bound to another account.
        if (requestCode == 5049) {
            activity.handleLoginFailed(requestCode, ErrorMessages.getErrorMessage(activity, 10000, requestCode, null));
        }
    }

    @Override
    public void onNotice(String msg) {
        // The platform's msg is not used; the notice is always reported as a cancellation with
        // code -1 and text looked up as 10003/20023.
        String message = ErrorMessages.getErrorMessage(activity,
                10003, 20023,
                activity.getString(R.string.qihoo_accounts_plant_auth_cancel));
        activity.handleLoginFailed(-1, message);
    }

    @Override
    public void onBindResult(String accessToken, String openId, boolean mustSetInfo, String platformName) {
        // Packs the bind outcome under fixed _quc_subpage_ keys for the completion page;
        // mustSetInfo is stored as a boolean and the rest as strings.
        Bundle bundle = new Bundle();
        bundle.putString("_quc_subpage_access_token", accessToken);
        bundle.putString("_quc_subpage_open_id", openId);
        bundle.putString("_quc_subpage_platform_name", platformName);
        bundle.putBoolean("_quc_subpage_must_set_info", mustSetInfo);
        activity.startAccountCompletion(bundle);
    }

}
