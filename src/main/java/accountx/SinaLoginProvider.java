package accountx;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Provider for Sina. The name is capitalized and must match its registry key exactly.
 */
public class SinaLoginProvider implements LoginProvider
{
    @Override
    public String getName() {
        return "Sina";
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(AccountResources.StringRes.qihoo_accounts_auth_sina);
    }

    @Override
    public Drawable getIcon(Context context) {
        return ThemeAttrs.getThemeDrawable(context.getTheme(), AccountResources.StyleableRes.QihooAccountThemeAttr_icon_weibo);
    }
}
