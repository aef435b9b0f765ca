/*
 * Describes the "ct_login" option. Its title comes from the same string resource that the cm and
 * cu providers use, and its icon comes from the current theme's account attributes.
 */
package accountx;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class CtLoginProvider implements LoginProvider
{
    @Override
    public String getName() {
        return "ct_login";
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(AccountResources.StringRes.qihoo_accounts_umc_login);
    }

    @Override
    public Drawable getIcon(Context context) {
        return ThemeAttrs.getThemeDrawable(context.getTheme(), AccountResources.StyleableRes.QihooAccountThemeAttr_icon_ct_login);
    }
}
