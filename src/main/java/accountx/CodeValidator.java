/*
 * Checks that an image captcha or SMS code is not blank. When the trimmed text is empty, it toasts
 * the matching resource message and returns false.
 */
package accountx;

import android.content.Context;
import android.text.TextUtils;

public class CodeValidator {
    public static boolean checkCaptcha(Context context, String captcha) {
        // trim() needs a non-null string, so callers must never pass null; input made only of
        // spaces is rejected.
        if (!TextUtils.isEmpty(captcha.trim())) {
            return true;
        }
        ToastUtil.showToast(context, context.getResources().getString(AccountResources.StringRes.qihoo_accounts_image_captcha_null));
        return false;
    }

    public static boolean checkSmsCode(Context context, String code) {
        if (!TextUtils.isEmpty(code.trim())) {
            return true;
        }
        ToastUtil.showToast(context, context.getResources().getString(AccountResources.StringRes.qihoo_accounts_sms_code_null));
        return false;
    }
}
