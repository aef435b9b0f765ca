/*
 * Returns the display text for an error code as a plain string. It uses the same code table and
 * category rules as ErrorDialogManager.buildErrorText, but always with the default fallback text
 * and no title. It also tells whether a code belongs to a fixed set of six codes. Both methods are
 * static and keep no state.
 */
package accountx;

import android.content.Context;
import android.text.TextUtils;

public class ErrorMessages {

    /**
     * Rows of {error code, string resource id}, consulted only for categories 10001 and 10002; the
     * first matching row wins.
     */
    private final static int errorCodeMap[][] = {
            {20001,
                    AccountResources.StringRes.qihoo_accounts_dialog_error_bad_data},
            {20002,
                    AccountResources.StringRes.qihoo_accounts_dialog_error_bad_data},
            {20003,
                    AccountResources.StringRes.qihoo_accounts_dialog_error_no_captcha},
            {20004,
                    AccountResources.StringRes.qihoo_accounts_dialog_error_no_captcha},
            {20005,
                    AccountResources.StringRes.qihoo_accounts_dialog_error_up_reg_cannot_send},
            {20012,
                    AccountResources.StringRes.qihoo_accounts_dialog_error_out_of_valid_time},
            {20016,
                    AccountResources.StringRes.qihoo_accounts_dialog_error_empty_captcha},
            {20017,
                    AccountResources.StringRes.qihoo_accounts_dialog_error_ssl_exception},

            // error for network
            {20100,
                    AccountResources.StringRes.qihoo_accounts_dialog_error_no_network},
            {20101,
                    AccountResources.StringRes.qihoo_accounts_dialog_error_trans_data},
            {20102,
                    AccountResources.StringRes.qihoo_accounts_dialog_error_trans_data},
            {20103,
                    AccountResources.StringRes.qihoo_accounts_dialog_error_connect_timeout},
            {20104,
                    AccountResources.StringRes.qihoo_accounts_dialog_error_trans_timeout},
            {20105,
                    AccountResources.StringRes.qihoo_accounts_dialog_error_http_error},
            {20107,
                    AccountResources.StringRes.qihoo_accounts_dialog_error_trans_data},

            {20108,
                    AccountResources.StringRes.qihoo_accounts_dialog_error_message_active},
            {201010,
                    AccountResources.StringRes.qihoo_accounts_register_error_license},

            // 登陆邮箱、手机等未激活
            {20109, AccountResources.StringRes.qihoo_accounts_login_error_active_email},

            {201011, AccountResources.StringRes.qihoo_accounts_image_captcha_error},
            {201015, AccountResources.StringRes.qihoo_accounts_leak_pwd},
            {201016, AccountResources.StringRes.qihoo_accounts_leak_pwd_limit},
            {201017, AccountResources.StringRes.qihoo_accounts_weak_pwd},
    };

    /**
     * 获取错误代码对应的错误提示
     */
    public static String getErrorMessage(Context context, int category, int errCode, String errMsg) {
        // Without a context or its resources there is nothing to look up, so every category yields
        // an empty string.
        if (context == null || context.getResources() == null) {
            return "";
        }
        int defaultResId = AccountResources.StringRes.qihoo_accounts_dialog_error_message_default;
        // Example: category 10001 with code 20016 returns that row's string; category 10001 with
        // code 7 returns "[10001, 7]" followed by the default text.
        switch (category) {
            case 10001:
            case 10002:
                int size = errorCodeMap.length;
                for (int i = 0; i < size; ++i) {
                    if (errCode == errorCodeMap[i][0]) {
                        return context.getResources().getString(errorCodeMap[i][1]);
                    }
                }
                return "[" + category + ", " + errCode + "]" + context.getResources().getString(defaultResId);
            case 10003:
                // Returns errMsg unchanged, so null comes back as null.
                return errMsg;
            case 10000:
                // A null or empty errMsg falls back to the bracketed code pair.
                if (!TextUtils.isEmpty(errMsg)) {
                    return errMsg;
                } else {
                    return  "[" + category + ", " + errCode + "]" + context.getResources().getString(defaultResId);
                }
            default:
                // Any other category, including negative ones, gets the bracketed form.
                return "[" + category + ", " + errCode + "]" + context.getResources().getString(defaultResId);
        }
    }

    /**
     * 判断是否是网络层错误代码
     */
    public static boolean isNetworkError(int errCode) {
        // True for exactly these six codes. 20105 sits beside them in the table but returns false.
        return errCode == 20101
                || errCode == 20102
                || errCode == 20103
                || errCode == 20104
                || errCode == 20107
                || errCode == 20100;
    }

}
