/*
 * Describes the "cm_login" option. Its title comes from the same string resource that the ct and
 * cu providers use, and its icon comes from the current theme's account attributes.
 */
package accountx;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class CmLoginProvider implements LoginProvider
{
    @Override
    public String getName() {
        return "cm_login";
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(AccountResources.StringRes.qihoo_accounts_umc_login);
    }

    @Override
    public Drawable getIcon(Context context) {
        return ThemeAttrs.getThemeDrawable(context.getTheme(), AccountResources.StyleableRes.QihooAccountThemeAttr_icon_cm_login);
    }
}
