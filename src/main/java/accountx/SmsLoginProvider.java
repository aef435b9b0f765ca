/*
 * Describes the "sms_login" option, with a title from the SMS verification string resource and an
 * icon taken from the current theme's account attributes.
 */
package accountx;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SmsLoginProvider implements LoginProvider
{
    @Override
    public String getName() {
        return "sms_login";
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(AccountResources.StringRes.qihoo_accounts_sms_verify_login_name);
    }

    @Override
    public Drawable getIcon(Context context) {
        return ThemeAttrs.getThemeDrawable(context.getTheme(), AccountResources.StyleableRes.QihooAccountThemeAttr_icon_sms_login);
    }
}
