package accountx;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Provider for weixin, one of the two providers the registry holds by default.
 */
public class WeixinLoginProvider implements LoginProvider
{
    @Override
    public String getName() {
        return "weixin";
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(AccountRes.StringRes.qihoo_accounts_auth_wechat);
    }

    @Override
    public Drawable getIcon(Context context) {
        return ThemeAttrs.getThemeDrawable(context.getTheme(), AccountRes.StyleableRes.QihooAccountThemeAttr_icon_weixin);
    }
}
