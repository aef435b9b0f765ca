/*
 * Checks a password's length or format. On failure it shows a toast with the message mapped from a
 * result code; a passing password returns true with no toast.
 */
package accountx;

import android.content.Context;
import android.text.TextUtils;

public class PasswordValidator {

    /**
     * Rows of {result code, string resource id}; the 0 resource in row 0 marks the passing code.
     */
    private final static int validCodeMap[][] = {
            {
                    0,
                    0
            }, {
            1,
            AccountResources.StringRes.qihoo_accounts_valid_password_error_null
    }, {
            2,
            AccountResources.StringRes.qihoo_accounts_valid_password_error_blankspace
    }, {
            3,
            AccountResources.StringRes.qihoo_accounts_valid_password_error_length_short
    }, {
            4,
            AccountResources.StringRes.qihoo_accounts_valid_password_error_length_long
    }, {
            5,
            AccountResources.StringRes.qihoo_accounts_valid_password_error_chinese
    }, {
            6,
            AccountResources.StringRes.qihoo_accounts_valid_password_error_samechars
    }, {
            7,
            AccountResources.StringRes.qihoo_accounts_valid_password_error_continuous
    }, {
            8,
            AccountResources.StringRes.qihoo_accounts_valid_password_error_weak
    }
    };

    /**
     * Finds code in map. A row with resource 0 returns true silently, any other row toasts its
     * message, and a code with no row toasts otherResId. Every path except the passing row returns
     * false. Example: code 5 toasts row 5's message.
     */
    private static boolean checkValidationResult(Context context, int code, int[][] map, int otherResId) {
        String message = "";
        boolean found = false;
        for (int i = 0; i < map.length; ++i) {
            if (code == map[i][0]) {
                found = true;
                if (map[i][1] == 0) {
                    return true;
                }
                message = context.getResources().getString(map[i][1]);
                break;
            }
        }
        if (!found) {
            message = context.getResources().getString(otherResId);
        }
        ToastUtil.showToast(context, message);
        return false;
    }

    /**
     * Six or more characters pass. Empty input gets code 2 and shorter input gets code 3 (as in
     * PasswordStrength), each toasting its mapped message.
     */
    public static boolean checkPasswordLength(Context context, String pwd) {
        // Example: "abc" is non-empty but shorter than 6, so it keeps code 3 and toasts the
        // length_short message; null or "" takes code 2.
        int code = 3;
        if (TextUtils.isEmpty(pwd)) {
            code = 2;
        } else if (pwd.length() >= 6) {
            return true;
        }
        return checkValidationResult(context, code, validCodeMap,
                AccountResources.StringRes.qihoo_accounts_valid_password_error_blankspace);
    }

    /**
     * 判斷一個字符串是否符合密碼要求
     */
    public static boolean checkPasswordFormat(Context context, String pwd) {
        int code = PasswordStrength.checkStrength(pwd);
        // The space check wins over the strength result: any password containing a space gets the
        // blank message, even if checkStrength returned 0.
        if (!TextUtils.isEmpty(pwd) && pwd.contains(" ")) {
            String message = context.getResources().getString(
                    AccountResources.StringRes.qihoo_accounts_valid_password_error_blank);
            ToastUtil.showToast(context, message);
            return false;
        }
        // A code outside 0 to 8 toasts the error_null text passed here.
        return checkValidationResult(context, code, validCodeMap,
                AccountResources.StringRes.qihoo_accounts_valid_password_error_null);
    }

}
