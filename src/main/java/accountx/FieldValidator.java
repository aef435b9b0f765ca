/*
 * Validates login form fields by turning PasswordStrength.matchesPattern results into a pass flag
 * and, for checkPhone, a toast chosen from a code-to-message table. checkUsername only tests for
 * non-blank input, while isPhoneValid and checkEmail compare the match result with 0 and show
 * nothing.
 */
package accountx;

import android.content.Context;
import android.text.TextUtils;

public class FieldValidator {
    /**
     * Each row maps a PasswordStrength.matchesPattern result to a message resource. A resource of 0 marks success.
     */
    private static final int[][] phoneErrors = {new int[]{0, 0}, new int[]{1, AccountResources.StringRes.qihoo_accounts_valid_phone_error_null}, new int[]{2, AccountResources.StringRes.qihoo_accounts_valid_phone_error_blankspace}, new int[]{3, AccountResources.StringRes.qihoo_accounts_valid_phone_error_no_number}};
    /**
     * Same layout as phoneErrors, holding email messages.
     */
    private static final int[][] emailErrors = {new int[]{0, 0}, new int[]{1, AccountResources.StringRes.qihoo_accounts_valid_email_error_null}, new int[]{2, AccountResources.StringRes.qihoo_accounts_valid_email_error_blankspace}, new int[]{3, AccountResources.StringRes.qihoo_accounts_valid_email_error_no_email}};

    /**
     * Returns true only for a code whose resource is 0. Another listed code toasts its own
     * message, and an unlisted code toasts fallbackRes.
     */
    private static boolean checkErrorCode(Context context, int errorCode, int[][] errors, int fallbackRes) {
        String message = null;
        for (int i = 0; i < errors.length; i++) {
            // The first row with a matching code decides the outcome; for example, checkPhone with
            // a result of 2 finds the blankspace row and toasts that message.
            if (errorCode == errors[i][0]) {
                if (errors[i][1] == 0) {
                    return true;
                }
                message = context.getResources().getString(errors[i][1]);
                break;
            }
        }
        if (message == null) {
            message = context.getResources().getString(fallbackRes);
        }
        ToastUtil.showToast(context, message);
        return false;
    }

    public static boolean checkUsername(Context context, String username) {
        // trim() needs a non-null username; blank input such as three spaces is rejected with a
        // toast.
        if (!TextUtils.isEmpty(username.trim())) {
            return true;
        }
        ToastUtil.showToast(context, context.getResources().getString(AccountResources.StringRes.qihoo_accounts_valid_login_error_empty_username));
        return false;
    }

    public static boolean checkPhone(Context context, String phone, String pattern) {
        int errorCode = PasswordStrength.matchesPattern(phone, pattern);
        // The null-input message is also the fallback for any result code the table lacks, for
        // example 4.
        return checkErrorCode(context, errorCode, phoneErrors, AccountResources.StringRes.qihoo_accounts_valid_phone_error_null);
    }

    /**
     * Like checkPhone, without a toast.
     */
    public static boolean isPhoneValid(Context context, String phone, String pattern) {
        return PasswordStrength.matchesPattern(phone, pattern) == 0;
    }

    public static boolean checkEmail(Context context, String email, String pattern) {
        // Unlike checkPhone, this does no table lookup and shows no toast; the caller only gets
        // the boolean.
        return PasswordStrength.matchesPattern(email, pattern) == 0;
    }

}
